package Model;

/**
 * One event (alarm) of a device, read by Gson. created is in epoch milliseconds. deviceImage is
 * not sent by the server: the screens copy it from the matching device.
 */
public class EventsResponse {
    private int id;
    private int device_id;
    private String device_name;
    private String alarm_type;
    private String message;
    private long created;
    private boolean read;
    private String geozone_name;
    private String deviceImage;

    public int getId() {
        return id;
    }

    public int getDevice_id() {
        return device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getAlarm_type() {
        return alarm_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getCreated() {
        return created;
    }

    public boolean isRead() {
        return read;
    }

    public String getGeozone_name() {
        return geozone_name;
    }

    public String getDeviceImage() {
        return deviceImage;
    }

    public void setDeviceImage(String deviceImage) {
        this.deviceImage = deviceImage;
    }
}
