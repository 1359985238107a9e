// Stand-in for the Places SDK's com.google.android.libraries.places.api.net.FetchPlaceResponse
// (Google's Places service isn't here; see Places).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private final Place place;

    public FetchPlaceResponse(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }
}
