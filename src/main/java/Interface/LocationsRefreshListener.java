package Interface;

import Model.Locations;

import java.util.List;

/**
 * Receives the locations of the 10-second refresh (MyWorker), or null when the fetch failed.
 */
public interface LocationsRefreshListener  {

    void onLocationsRefreshed(List<Locations> locations);
}
