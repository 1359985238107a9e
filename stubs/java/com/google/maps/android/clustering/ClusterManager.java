// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterManager (the served
// library drives the real map API, which isn't here). It groups the items that fall in the same
// 100 dp square of the map at the camera's zoom and hands the groups to its renderer, which puts
// each on the map through the DefaultClusterRenderer hooks: one marker per item, or one marker per
// group that the renderer chooses to show as a cluster. cluster() renders on the main looper's
// next turn, once for any number of calls before it, as the library renders off the calling
// thread. As the map's camera-idle listener it clusters again after each camera move. Unlike the
// library from 1.0 on, it leaves the map's marker click listener to the app.
package com.google.maps.android.clustering;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {
    private static final int GRID_DP = 100;

    private final GoogleMap map;
    private final float density;
    private final Set<T> items = new LinkedHashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DefaultClusterRenderer<T> renderer;
    private boolean renderPosted;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onClustersChanged(new LinkedHashSet<>());
        this.renderer = renderer;
        cluster();
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void cluster() {
        if (!renderPosted) {
            renderPosted = true;
            mainHandler.post(() -> {
                renderPosted = false;
                renderer.onClustersChanged(groups());
            });
        }
    }

    @Override
    public void onCameraIdle() {
        cluster();
    }

    /** The items grouped by the 100 dp square of the screen they fall in. */
    private Set<Cluster<T>> groups() {
        Projection projection = map.getProjection();
        int cell = Math.round(GRID_DP * density);
        Map<Long, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            Point point = projection.toScreenLocation(item.getPosition());
            long key = ((long) Math.floorDiv(point.x, cell) << 32) ^ (Math.floorDiv(point.y, cell) & 0xffffffffL);
            cells.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
        }
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (List<T> members : cells.values()) {
            clusters.add(new ItemGroup<>(members));
        }
        return clusters;
    }

    private static final class ItemGroup<T extends ClusterItem> implements Cluster<T> {
        private final List<T> members;
        private final LatLng position;

        ItemGroup(List<T> members) {
            this.members = members;
            double latitude = 0;
            double longitude = 0;
            for (T member : members) {
                latitude += member.getPosition().latitude;
                longitude += member.getPosition().longitude;
            }
            this.position = new LatLng(latitude / members.size(), longitude / members.size());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return members;
        }

        @Override
        public int getSize() {
            return members.size();
        }
    }
}
