/*
 * Groups a device id, a date range kept as plain strings and the list of HistoryMarker entries for
 * that range; every field is package-private and stays null until its setter runs.
 */
package Model;

import java.util.ArrayList;

public class HistoryInfo {
    String device_id;
    String dateFrom;
    String dateTo;
    ArrayList<HistoryMarker> historyMarkers;
    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public ArrayList<HistoryMarker> getHistoryMarkers() {
        return historyMarkers;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through
     * getHistoryMarkers.
     */
    public void setHistoryMarkers(ArrayList<HistoryMarker> historyMarkers) {
        this.historyMarkers = historyMarkers;
    }
}
