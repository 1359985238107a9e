/*
 * Bundles settings that Gson maps from snake_case JSON keys: nested speed-limit, tracking, sleep
 * and flight-mode objects, several on/off Boolean flags, two key messages and two primitive zone
 * flags. The same fifteen fields are parcelled with writeValue and readValue in declaration order,
 * and the Parcel constructor must read them in exactly that order.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PreferencesSetting implements Parcelable
{

    @SerializedName("speed_limit")
    @Expose
    public SpeedLimit speedLimit;
    @SerializedName("tracking_mode")
    @Expose
    public TrackingMode trackingMode;
    @SerializedName("low_battery")
    @Expose
    public Boolean lowBattery;
    @SerializedName("light_sensor")
    @Expose
    public Boolean lightSensor;

    /**
     * movingStart sits between lightSensor and rightKey in both parcel methods; a new field has to
     * be inserted at the same spot in both.
     */
    @SerializedName("moving_start")
    @Expose
    public Boolean movingStart;
    @SerializedName("right_key")
    @Expose
    public Boolean rightKey;
    @SerializedName("right_key_message")
    @Expose
    public String rightKeyMessage;
    @SerializedName("left_key")
    @Expose
    public Boolean leftKey;
    @SerializedName("left_key_message")
    @Expose
    public String leftKeyMessage;
    @SerializedName("sos_key")
    @Expose
    public Boolean sosKey;
    @SerializedName("device_beep_sound")
    @Expose
    public Boolean deviceBeepSound;
    /**
     * The JSON key scheduled_sleep fills a field named sleepingMode, so the Java name and the wire
     * name differ.
     */
    @SerializedName("scheduled_sleep")
    @Expose
    public SleepingMode sleepingMode;
    @SerializedName("flight_mode")
    @Expose
    public FlightMode flightMode;
    /**
     * Primitive boolean, so a missing JSON key leaves it false rather than null, unlike the boxed
     * flags above.
     */
    @SerializedName("zone_entry")
    @Expose
    public boolean zone_entry;

    @SerializedName("zone_exit")
    @Expose
    public boolean zone_exit;
    public final static Creator<PreferencesSetting> CREATOR = new Creator<PreferencesSetting>() {


        @SuppressWarnings({
                "unchecked",
                "rawtypes"
        })
        public PreferencesSetting createFromParcel(Parcel in) {
            return new PreferencesSetting(in);
        }

        public PreferencesSetting[] newArray(int size) {
            return (new PreferencesSetting[size]);
        }

    }
            ;

    /**
     * The nested objects come back through readValue, which rebuilds them from the type tag
     * writeValue stored; each cast must match the type written at that position.
     */
    protected PreferencesSetting(Parcel in) {
        this.speedLimit = ((SpeedLimit) in.readValue((SpeedLimit.class.getClassLoader())));
        this.trackingMode = ((TrackingMode) in.readValue((TrackingMode.class.getClassLoader())));
        this.lowBattery = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.lightSensor = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
         this.movingStart = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.rightKey = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.rightKeyMessage = ((String) in.readValue((String.class.getClassLoader())));
        this.leftKey = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.leftKeyMessage = ((String) in.readValue((String.class.getClassLoader())));
        this.sosKey = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.deviceBeepSound = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.sleepingMode = ((SleepingMode) in.readValue((SleepingMode.class.getClassLoader())));
        this.flightMode = ((FlightMode) in.readValue((FlightMode.class.getClassLoader())));
        // writeValue boxed zone_entry into a Boolean, so this cast unboxes a non-null value.
        this.zone_entry = ((boolean) in.readValue((Boolean.class.getClassLoader())));
        this.zone_exit = ((boolean) in.readValue((Boolean.class.getClassLoader())));

    }

    public PreferencesSetting() {
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(speedLimit);
        dest.writeValue(trackingMode);
        dest.writeValue(lowBattery);
        dest.writeValue(lightSensor);
       dest.writeValue(movingStart);
        dest.writeValue(rightKey);
        dest.writeValue(rightKeyMessage);
        dest.writeValue(leftKey);
        dest.writeValue(leftKeyMessage);
        dest.writeValue(sosKey);
        dest.writeValue(deviceBeepSound);
        dest.writeValue(sleepingMode);
        dest.writeValue(flightMode);
        // writeValue boxes these primitive booleans, so the reader always finds a Boolean at these
        // two positions.
        dest.writeValue(zone_entry);
        dest.writeValue(zone_exit);
    }

    public int describeContents() {
        return 0;
    }

}
