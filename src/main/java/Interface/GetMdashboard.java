package Interface;

import Model.Locations;

import java.util.List;

/**
 * Receives the list of locations passed in by the caller.
 */
public interface GetMdashboard  {

    void getMdashboard(List<Locations> mapViewLatLons_temp);
}
