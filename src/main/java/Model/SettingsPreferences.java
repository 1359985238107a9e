/*
 * SettingsPreferences holds device preferences: boolean switches, two key messages, and nested
 * objects for speed limit, tracking mode and flight mode. The getters for the three nested objects
 * create an empty instance on first access, so Settings can chain calls on them without null
 * checks. Their setters accept null, and the next getter call replaces it with a fresh empty
 * instance. The two message getters turn a stored null into an empty string.
 */
package Model;

public class SettingsPreferences {
    private Settings_Preferences_SpeedLimit speed_limit;
    private Settings_Preferences_TrackingMode tracking_mode;
    private boolean low_battery;
    private boolean moving_start;
    private boolean right_key;
    private boolean left_key;
    private boolean sos_key;
    private String right_key_message;
    private String left_key_message;
    private boolean light_sensor;
    private boolean device_beep_sound;
    private Settings_Preferences_FlightMode flight_mode;
    private boolean device_proximity;

    public Settings_Preferences_SpeedLimit getSpeed_limit() {
        // The new instance is stored before it is returned, so changes made through the returned
        // object persist here.
        if (null == speed_limit) speed_limit = new Settings_Preferences_SpeedLimit();
        return speed_limit;
    }

    /**
     * Null is accepted. The next getSpeed_limit call then creates a fresh empty object, and the
     * earlier values are not restored.
     */
    public void setSpeed_limit(Settings_Preferences_SpeedLimit speed_limit) {
        this.speed_limit = speed_limit;
    }

    public Settings_Preferences_TrackingMode getTracking_mode() {
        // The tracking mode is created on demand in the same way as the speed limit, so Settings
        // can set its fields directly.
        if (null == tracking_mode) tracking_mode = new Settings_Preferences_TrackingMode();
        return tracking_mode;
    }

    public void setTracking_mode(Settings_Preferences_TrackingMode tracking_mode) {
        this.tracking_mode = tracking_mode;
    }

    public boolean isLow_battery() {
        return low_battery;
    }

    public void setLow_battery(boolean low_battery) {
        this.low_battery = low_battery;
    }

    public boolean isMoving_start() {
        return moving_start;
    }

    public void setMoving_start(boolean moving_start) {
        this.moving_start = moving_start;
    }

    public boolean isRight_key() {
        return right_key;
    }

    public void setRight_key(boolean right_key) {
        this.right_key = right_key;
    }

    public boolean isLeft_key() {
        return left_key;
    }

    public void setLeft_key(boolean left_key) {
        this.left_key = left_key;
    }

    public boolean isSos_key() {
        return sos_key;
    }

    public void setSos_key(boolean sos_key) {
        this.sos_key = sos_key;
    }

    public String getRight_key_message() {
        // A null message is reported as "", but the field itself stays null until it is set.
        return null == right_key_message ? "" : right_key_message;
    }

    public void setRight_key_message(String right_key_message) {
        this.right_key_message = right_key_message;
    }

    public String getLeft_key_message() {
        return null == left_key_message ? "" : left_key_message;
    }

    public void setLeft_key_message(String left_key_message) {
        this.left_key_message = left_key_message;
    }

    public boolean isDevice_beep_sound() {
        return device_beep_sound;
    }

    public void setDevice_beep_sound(boolean device_beep_sound) {
        this.device_beep_sound = device_beep_sound;
    }

    public boolean isLightSensor() {
        return light_sensor;
    }

    public void setLightSensor(boolean light_sensor) {
        this.light_sensor = light_sensor;
    }

    public Settings_Preferences_FlightMode getFlightMode() {
        // The flight mode is created on demand. Settings mutates the returned object in place, so
        // storing it here is what makes those changes stick.
        if (null==flight_mode)flight_mode=new Settings_Preferences_FlightMode();
        return flight_mode;
    }

    public void setFlightMode(Settings_Preferences_FlightMode value) {
        this.flight_mode = value;
    }

    public boolean isDeviceProximityEnabled() {
        return device_proximity;
    }

    public void setDeviceProximity(boolean value) {
        device_proximity = value;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SettingsPreferences{");
        // toString reads the fields directly instead of calling the getters. Absent nested objects
        // and messages therefore print as null, and printing never creates them.
        sb.append("speed_limit=").append(speed_limit);
        sb.append(", tracking_mode=").append(tracking_mode);
        sb.append(", low_battery=").append(low_battery);
        sb.append(", moving_start=").append(moving_start);
        sb.append(", right_key=").append(right_key);
        sb.append(", left_key=").append(left_key);
        sb.append(", sos_key=").append(sos_key);
        sb.append(", right_key_message='").append(right_key_message).append('\'');
        sb.append(", left_key_message='").append(left_key_message).append('\'');
        sb.append(", light_sensor=").append(light_sensor);
        sb.append(", device_beep_sound=").append(device_beep_sound);
        sb.append(", flight_mode=").append(flight_mode);
        sb.append(", device_proximity=").append(device_proximity);
        sb.append('}');
        return sb.toString();
    }
}
