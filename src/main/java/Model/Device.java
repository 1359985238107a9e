/*
 * Tracked device record: name, id, IMEI, icon URL, last position, battery, date, images, type,
 * activity state and click count. Gson fills it from JSON, using the SerializedName keys where
 * given and the Java field names otherwise, and it moves between Android components as a
 * Parcelable. The boxed numeric fields may be null; the parcel preserves that by writing a
 * presence byte before each one, and the Parcel constructor reads these back in the same sequence.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Device implements Parcelable{

    @SerializedName("device_name")
    private String deviceName;
    /**
     * Declared among the fields; returns the raw icon URL, which may be null.
     */
    public  String getIcon_url(){return this.icon_url;}
    @SerializedName("icon_url")
    private String icon_url;
    @SerializedName("device_id")
    private String deviceId;
    /**
     * marker_image, bg_image, type, battery, lat, lng, date, is_active and clickCount have no
     * SerializedName, so their JSON keys must match these names exactly.
     */
    private Integer marker_image;
    private Integer  bg_image;
    private String type;
    @SerializedName("imei")
    private String deviceImei;
    private Integer battery;
    private Double lat;
    private Double lng;
    private String date;
    /**
     * -1 until JSON, a setter or a parcel supplies a value; as a primitive, it is written without
     * a presence byte.
     */
    private int is_active = -1;
    /**
     * Null means the count was never set; getClickCount reads null as 0.
     */
    private Integer clickCount;


    /**
     * The read order must mirror writeToParcel exactly: five strings, six nullable numbers, then
     * type and is_active.
     */
    protected Device(Parcel in) {
        deviceName = in.readString();
        deviceId = in.readString();
        icon_url = in.readString();
        date = in.readString();
        deviceImei = in.readString();
        // Presence byte: 0 means the writer had null and no double follows; any other byte means
        // the value comes next.
        if (in.readByte() == 0) {
            lat = null;
        } else {
            lat = in.readDouble();
        }
        if (in.readByte() == 0) {
            lng = null;
        } else {
            lng = in.readDouble();
        }

        if (in.readByte() == 0) {
            battery = null;
        } else {
            battery = in.readInt();
        }
        if (in.readByte() == 0) {

            marker_image = null;
        } else {
            marker_image = in.readInt();
        }
        if (in.readByte() == 0) {
            bg_image = null;
        } else {
            bg_image = in.readInt();
        }

        if (in.readByte() == 0) {
            clickCount = null;
        } else {
            clickCount = in.readInt();
        }

        // type and is_active come last, after the six flagged numbers; readString already handles
        // null, so type needs no flag.
        type = in.readString();
        is_active = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceId);
        dest.writeString(icon_url);
        dest.writeString(date);
        dest.writeString(deviceImei);

        // Each nullable number is written as a 0 byte for null, or a 1 byte followed by its value;
        // e.g. lat null and lng 2.5 write 0, then 1, then 2.5.
        if (lat == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lat);
        }
        if (lng == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(lng);
        }


        if (battery == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(battery);
        }

        if (marker_image == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(marker_image);
        }

        if (bg_image == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(bg_image);
        }
        if (clickCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(clickCount);
        }

        dest.writeString(type);
        dest.writeInt(is_active);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public Integer getClickCount() {
        // Null-safe: an unset count returns 0, so a caller can add 1 and pass the result to
        // setClickCount without checking for null.
        return clickCount == null ? 0 : clickCount;
    }

    public void setClickCount(Integer clickCount) {
        this.clickCount = clickCount;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns an int, not a boolean: -1 when never set, otherwise the stored value.
     */
    public int isIs_active() {
        return is_active;
    }

    public void setIs_active(int is_active) {
        this.is_active = is_active;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getMarker_image() {
        return marker_image;
    }

    public void setMarker_image(Integer marker_image) {
        this.marker_image = marker_image;
    }

    public Integer getBg_image() {
        return bg_image;
    }

    public void setBg_image(Integer bg_image) {
        this.bg_image = bg_image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
