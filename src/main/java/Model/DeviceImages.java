/*
 * Plain holder that links a device id to marker and background image values, both nullable boxed
 * integers.
 */
package Model;

public class DeviceImages {
    private String deviceId;
    private  Integer marker_image;
    private Integer bg_image;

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
}
