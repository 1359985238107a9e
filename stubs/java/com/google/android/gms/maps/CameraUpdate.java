// Stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdate (Play services' map
// renderer isn't here): a camera move, worked out against the map when it is applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition resolve(GoogleMap map);
}
