/*
 * Location request body holding a list of device ids, with both boolean flags true by default.
 */
package Model;

import java.util.ArrayList;

public class APIv3GetLocationRequest {
    private ArrayList<Integer> devices;
    private boolean forceGpsRead;
    private boolean sendGsmBeforeLock;

    public APIv3GetLocationRequest(){
        this.devices = new ArrayList<>();
        this.forceGpsRead = true;
        this.sendGsmBeforeLock = true;

    }

    /**
     * Appends rather than replaces, so repeated calls build up the list and duplicates are kept.
     */
    public void setDevice(int id){
        this.devices.add(id);
    }
}
