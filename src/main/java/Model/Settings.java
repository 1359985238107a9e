/*
 * Settings pairs an id and a name with one SettingsPreferences object and offers flat getters and
 * setters for each device preference, so callers need not walk the nested objects themselves.
 * Getters never create the preferences object. When it is null they return a default such as 0,
 * false, an empty string or null. Every setter first creates an empty SettingsPreferences when
 * none exists and then writes through to it. It relies on SettingsPreferences to create the nested
 * speed-limit, tracking-mode and flight-mode objects on demand. Reading a fresh Settings therefore
 * leaves preferences null, while any single write creates it.
 */
package Model;

public class Settings {

    private int id;
    private String name;
    private SettingsPreferences preferences;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SettingsPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(SettingsPreferences preferences) {
        this.preferences = preferences;
    }

    public int getTrackingMode() {
        // No nested null check is needed because getTracking_mode in SettingsPreferences creates
        // the tracking-mode object on first access.
        return preferences != null ? preferences.getTracking_mode().getSample_rate() : 0;
    }

    /**
     * Besides the sample rate, this always resets samples per report to 1 and the measurement to
     * "minutes", overwriting what those fields held. For example, setTracking_mode(5) leaves rate
     * 5, 1 sample per report and "minutes".
     */
    public void setTracking_mode(int value) {
        if (preferences == null) preferences = new SettingsPreferences();
        Settings_Preferences_TrackingMode trackingMode = preferences.getTracking_mode();
        trackingMode.setSample_rate(value);
        trackingMode.setSamples_per_report(1);
        trackingMode.setTracking_measurment("minutes");
        // The object came from the getter, which already stored it in preferences, so this
        // reassigns the same reference.
        preferences.setTracking_mode(trackingMode);
    }

    public Integer getSpeedLimitAlarmValue() {
        // Returns 0 when no preferences exist. Otherwise it reads the value from the speed-limit
        // object, which SettingsPreferences creates on demand.
        return preferences != null ? preferences.getSpeed_limit().getValue() : 0;
    }

    public boolean isSpeedLimitAlarm() {
        // The short-circuit && yields false without touching preferences when it is null.
        return preferences != null && preferences.getSpeed_limit().isEnable();
    }

    public void setSpeedLimitAlarmValue(int value) {
        if (preferences == null) preferences = new SettingsPreferences();
        // The value, the enable flag and the unit share one speed-limit object, so setting one of
        // them leaves the other two unchanged.
        Settings_Preferences_SpeedLimit speedLimit = preferences.getSpeed_limit();
        speedLimit.setValue(value);
        preferences.setSpeed_limit(speedLimit);
    }

    public void setSpeedLimitAlarm(boolean speedLimitAlarm) {
        if (preferences == null) preferences = new SettingsPreferences();
        Settings_Preferences_SpeedLimit speedLimit = preferences.getSpeed_limit();
        speedLimit.setEnable(speedLimitAlarm);
        preferences.setSpeed_limit(speedLimit);
    }

    public boolean isLowBatteryAlarm() {
        return preferences != null && preferences.isLow_battery();
    }

    public void setLow_battery(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setLow_battery(value);
    }

    public boolean isMovingStart() {
        return preferences != null && preferences.isMoving_start();
    }

    public void setMoving_start(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setMoving_start(value);
    }

    public boolean isRightKey() {
        return preferences != null && preferences.isRight_key();
    }

    public void setRight_key(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setRight_key(value);
    }

    public boolean isLeftKey() {
        return preferences != null && preferences.isLeft_key();
    }

    public void setLeft_key(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setLeft_key(value);
    }

    public boolean isSosKey() {
        return preferences != null && preferences.isSos_key();
    }

    public void setSos_key(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setSos_key(value);
    }

    public void setSpeedUnit(String unit) {
        if (preferences == null) preferences = new SettingsPreferences();
        Settings_Preferences_SpeedLimit speedLimit = preferences.getSpeed_limit();
        speedLimit.setUnit(unit);
        preferences.setSpeed_limit(speedLimit);
    }

    public String getSpeedUnit(){
        // Yields null when no preferences exist, whereas the key-message getters fall back to an
        // empty string.
        return preferences != null && preferences.getSpeed_limit()!=null ?preferences.getSpeed_limit().getUnit():null;
    }

    public boolean isSpeedUnitMph(){
        // The constant is on the left so a null unit gives false instead of throwing. Any unit
        // other than exactly "mph", null included, counts as not mph.
        return "mph".equals(getSpeedUnit());
    }

    public String getLeftKeyMessage() {
        // Never null. It returns "" with no preferences, and SettingsPreferences also maps a
        // stored null message to "".
        return preferences != null ? preferences.getLeft_key_message() : "";
    }

    public void setLeftKeyMessage(String message) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setLeft_key_message(message);
    }

    public String getRightKeyMessage() {
        return preferences != null ? preferences.getRight_key_message() : "";
    }

    public void setRightKeyMessage(String message) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setRight_key_message(message);
    }

    public boolean isBeepSound() {
        return preferences != null && preferences.isDevice_beep_sound();
    }

    public void setBeepSound(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setDevice_beep_sound(value);
    }

    public boolean isLightSensor() {
        return preferences != null && preferences.isLightSensor();
    }

    public void setLightSensor(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setLightSensor(value);
    }

    public boolean isFlightModeEnable() {
        return preferences != null && preferences.getFlightMode().isEnable();
    }

    public void setFlightModeEnable(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        // The flight-mode object is changed in place through the getter, so unlike the speed-limit
        // setters there is no write-back step.
        preferences.getFlightMode().setEnable(value);
    }

    public long getFlightModeStart() {
        // The start is a long and defaults to 0 when there are no preferences, matching the
        // duration getter's default.
        return preferences==null?0:preferences.getFlightMode().getStart();
    }

    public void setFlightModeStart(long value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.getFlightMode().setStart(value);
    }

    public int getFlightModeDuration() {
        return preferences==null?0:preferences.getFlightMode().getDuration();
    }

    public void setFlightModeDuration(int value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.getFlightMode().setDuration(value);
    }

    public boolean isFlightModeAutomatic() {
        return preferences != null && preferences.getFlightMode().isAutomatic();
    }

    public void setFlightModeAutomatic(boolean value) {
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.getFlightMode().setAutomatic(value);
    }

    public boolean isDeviceProximityEnabled() {
        return preferences!=null && preferences.isDeviceProximityEnabled();
    }

    public void setDeviceProximity(boolean value){
        if (preferences == null) preferences = new SettingsPreferences();
        preferences.setDeviceProximity(value);
    }

    @Override
    public String toString() {
        // The preferences part is printed by SettingsPreferences.toString. A null preferences
        // object prints as "null".
        final StringBuilder sb = new StringBuilder("Settings{");
        sb.append("id=").append(id);
        sb.append(", name='").append(name).append('\'');
        sb.append(", preferences=").append(preferences);
        sb.append('}');
        return sb.toString();
    }
}
