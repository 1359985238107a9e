package Model;

import java.util.List;

/**
 * The devices of an account, read by Gson.
 */
public class Descendants {
    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }
}
