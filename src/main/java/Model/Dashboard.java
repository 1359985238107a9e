package Model;

import java.util.List;

/**
 * The account's devices and their latest locations, held by the screens. Both lists are null
 * until set. devices is public because it is handed on as a Parcelable list.
 */
public class Dashboard {
    public List<Device> devices;
    private List<Locations> locations;
    private String selectedDeviceId;

    public List<Device> getDevices() {
        return devices;
    }

    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    public List<Locations> getLocations() {
        return locations;
    }

    public void setLocations(List<Locations> locations) {
        this.locations = locations;
    }

    public String getSelectedDeviceId() {
        return selectedDeviceId;
    }

    public void setSelectedDeviceId(String selectedDeviceId) {
        this.selectedDeviceId = selectedDeviceId;
    }
}
