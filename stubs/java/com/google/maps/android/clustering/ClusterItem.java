// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterItem (the served
// library drives the real map API, which isn't here): one point that the ClusterManager places.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
