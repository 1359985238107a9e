package Model;

/**
 * One point of a device's history, read by Gson. time is in epoch seconds and type is "gps",
 * "wifi" or "gsm". timeDiff is not sent by the server: the map sets it to the time the device
 * moved on when this point is a stop, and leaves 0 otherwise.
 */
public class HistoryMarker {
    private double lat;
    private double lng;
    private long time;
    private String type;
    private long timeDiff;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public long getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(long timeDiff) {
        this.timeDiff = timeDiff;
    }

    public UserLatLng getPosition() {
        return new UserLatLng(lat, lng);
    }
}
