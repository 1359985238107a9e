// Stand-in for the Places SDK's com.google.android.libraries.places.api.net.PlacesClient (Google's
// Places service isn't here; see Places).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    /** Fails with an ApiException when the place is unknown or the server can't be reached. */
    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
