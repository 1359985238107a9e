/*
 * Request body that lists event ids together with a priority and a read flag.
 */
package Model;

import java.util.ArrayList;

public class APIv3EventRequest {
    private ArrayList<Integer> eventIds;
    /**
     * Stays null unless set; setPriorityNone stores the literal "NONE" instead, so null and "NONE"
     * are distinct states.
     */
    private String priority = null;
    private boolean read;

    public APIv3EventRequest(){}

    public ArrayList<Integer> getEventIds() {
        return eventIds;
    }

    public void setEventIds(ArrayList<Integer> eventIds) {
        this.eventIds = eventIds;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setPriorityNone(){
        setPriority("NONE");
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {

        this.read = read;
    }
}
