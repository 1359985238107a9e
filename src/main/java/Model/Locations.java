/*
 * Holds one reported position of a device: nullable coordinates, speed, battery, age and time
 * numbers, tri-state gps, comm_stat and triangulation flags, a primitive updated stamp and
 * identifying strings. It moves between Android components as a Parcelable with a hand-written
 * layout: each nullable number gets a presence byte (0 absent, 1 present) before its value, each
 * Boolean a single byte (0 null, 1 true, 2 false), and the strings come last. The parcel carries
 * no field names, so the Parcel constructor must read exactly the order writeToParcel writes.
 */
package Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Locations implements Parcelable {
    /**
     * Extra name/value pairs added through setAdditionalProperty; writeToParcel does not write
     * them, so an instance rebuilt from a parcel starts with an empty map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();
    private Integer age;
    private Boolean gps;
    private Boolean comm_stat;
    private Integer locationId;
    private Double lat;
    private Double lng;
    private Integer speed;
    /**
     * Primitive, so 0 stands for an unset stamp; the parcel layout writes 0 as absent and reads
     * absent back as 0.
     */
    private long updated;
    private Integer bgImage;
    private Integer marker;
    private String marker_image;
    private Integer battery;
    private Boolean isTriangulated;
    private Integer time;
    private String device_id;
    private String device_name;
    private String type;

    public Boolean getComm_stat() {
        return comm_stat;
    }

    /**
     * Boxes the primitive field, so the result is never null and is 0 when no stamp was set.
     */
    public Long getUpdated() {
        return Long.valueOf(updated);
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public String getMarker_image() {
        return marker_image;
    }

    public void setMarker_image(String marker_image) {
        this.marker_image = marker_image;
    }

    public static final Parcelable.Creator<Locations> CREATOR = new Parcelable.Creator<Locations>() {
        @Override
        public Locations createFromParcel(Parcel parcel) {
            return new Locations(parcel);
        }

        @Override
        public Locations[] newArray(int size) {
            return new Locations[size];
        }
    };

    /**
     * Mirrors writeToParcel field by field; reading one field out of order shifts every later read
     * and yields wrong values or an exception.
     */
    protected Locations(Parcel in) {
        // A 0 flag byte means the writer had null and wrote no int, so nothing more is read for
        // age.
        if (in.readByte() == 0) {
            this.age = null;
        } else {
            this.age = Integer.valueOf(in.readInt());
        }

        byte gpsVal = in.readByte();
        // 0 becomes null, 1 becomes true and any other value false; for example, gps false is
        // written as 2 and read back as false.
        this.gps = gpsVal == 0 ? null : (gpsVal == 1);

        byte commStatVal = in.readByte();
        this.comm_stat = commStatVal == 0 ? null : (commStatVal == 1);

        if (in.readByte() == 0) {
            this.locationId = null;
        } else {
            this.locationId = Integer.valueOf(in.readInt());
        }

        if (in.readByte() == 0) {
            this.lat = null;
        } else {
            this.lat = Double.valueOf(in.readDouble());
        }

        if (in.readByte() == 0) {
            this.lng = null;
        } else {
            this.lng = Double.valueOf(in.readDouble());
        }

        if (in.readByte() == 0) {
            this.speed = null;
        } else {
            this.speed = Integer.valueOf(in.readInt());
        }

        if (in.readByte() == 0) {
            // updated is primitive, so an absent value becomes 0 rather than null, matching the
            // writer, which flags 0 as absent.
            this.updated = 0L;
        } else {
            this.updated = in.readLong();
        }

        if (in.readByte() == 0) {
            this.bgImage = null;
        } else {
            this.bgImage = Integer.valueOf(in.readInt());
        }

        if (in.readByte() == 0) {
            this.marker = null;
        } else {
            this.marker = Integer.valueOf(in.readInt());
        }

        if (in.readByte() == 0) {
            this.battery = null;
        } else {
            this.battery = Integer.valueOf(in.readInt());
        }

        byte isTriangulatedVal = in.readByte();
        this.isTriangulated = isTriangulatedVal == 0 ? null : (isTriangulatedVal == 1);

        if (in.readByte() == 0) {
            this.time = null;
        } else {
            this.time = Integer.valueOf(in.readInt());
        }

        // readString carries null on its own, so the strings need no flag byte, but their order
        // must match the last five writes.
        this.device_id = in.readString();
        this.device_name = in.readString();
        this.type = in.readString();
        this.marker_image = in.readString();
        this.device_imei = in.readString();
    }

    public Integer getBgImage() {
        return bgImage;
    }

    public void setBgImage(Integer bgImage) {
        this.bgImage = bgImage;
    }

    public Integer getMarker() {
        return marker;
    }

    public void setMarker(Integer marker) {
        this.marker = marker;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_imei() {
        return device_imei;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    /**
     * Declared here among the accessors, but both parcel methods handle it last, after
     * marker_image.
     */
    private String device_imei;

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Boolean getGps() {
        return gps;
    }

    public void setGps(Boolean gps) {
        this.gps = gps;
    }

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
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

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Integer getBattery() {
        return battery;
    }

    public void setBattery(Integer battery) {
        this.battery = battery;
    }

    public Boolean getIsTriangulated() {
        return isTriangulated;
    }

    public void setIsTriangulated(Boolean isTriangulated) {
        this.isTriangulated = isTriangulated;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes show in this object.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * A name that is already present has its earlier value replaced, as HashMap.put does.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the layout the Parcel constructor reads back; a field added here must be read at the
     * same position there.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // A null number is written as a lone 0 byte and a present one as a 1 byte followed by the
        // value, so age 42 becomes byte 1 then int 42.
        if (this.age == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.age.intValue());
        }

        // Packs each nullable Boolean into one byte: 0 for null, 1 for true, 2 for false.
        dest.writeByte((byte) (this.gps == null ? 0 : (this.gps ? 1 : 2)));
        dest.writeByte((byte) (this.comm_stat == null ? 0 : (this.comm_stat ? 1 : 2)));

        if (this.locationId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.locationId.intValue());
        }

        if (this.lat == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.lat.doubleValue());
        }

        if (this.lng == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(this.lng.doubleValue());
        }

        if (this.speed == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.speed.intValue());
        }

        // Because updated cannot be null, a value of 0 is written as absent and the reader turns
        // it back into 0.
        if (this.updated == 0L) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.updated);
        }

        if (this.bgImage == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.bgImage.intValue());
        }

        if (this.marker == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.marker.intValue());
        }

        if (this.battery == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.battery.intValue());
        }

        // Uses the same 0/1/2 encoding as gps.
        if (this.isTriangulated == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) (this.isTriangulated ? 1 : 2));
        }

        if (this.time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.time.intValue());
        }

        dest.writeString(this.device_id);
        dest.writeString(this.device_name);
        dest.writeString(this.type);
        dest.writeString(this.marker_image);
        dest.writeString(this.device_imei);
    }

    public static final String LOCATION_PROVIDER = "obvoza";
}
