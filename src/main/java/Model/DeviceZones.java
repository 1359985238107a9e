package Model;

import com.google.gson.annotations.SerializedName;

/**
 * A device linked to a zone.
 */
public class DeviceZones {
    @SerializedName("device_id")
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }
}
