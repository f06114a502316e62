// Stand-in for the maps utility ClusterManager: groups items on a screen grid at the camera zoom, has the renderer draw them and routes marker taps.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraChangeListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** Side in screen pixels of the grid cells whose items share a cluster. */
    private static final double CELL_SIZE = 100;

    private final GoogleMap mMap;
    private final MarkerManager.Collection mMarkers;
    private final MarkerManager.Collection mClusterMarkers;
    private final List<T> mItems = new ArrayList<>();
    private DefaultClusterRenderer<T> mRenderer;
    private OnClusterClickListener<T> mOnClusterClickListener;
    private OnClusterItemClickListener<T> mOnClusterItemClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        mMap = map;
        MarkerManager markerManager = new MarkerManager(map);
        mMarkers = markerManager.newCollection();
        mClusterMarkers = markerManager.newCollection();
        mRenderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        mRenderer = renderer;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        mOnClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        mOnClusterItemClickListener = listener;
    }

    /** Markers of the items drawn one by one. */
    public MarkerManager.Collection getMarkerCollection() {
        return mMarkers;
    }

    /** Markers of the items drawn as clusters. */
    public MarkerManager.Collection getClusterMarkerCollection() {
        return mClusterMarkers;
    }

    public Collection<T> getItems() {
        return mItems;
    }

    public void addItems(Collection<T> items) {
        mItems.addAll(items);
    }

    public void clearItems() {
        mItems.clear();
    }

    /** Groups the items by the Mercator grid cell they fall in at the current zoom and redraws them. */
    public void cluster() {
        double worldSize = 256 * Math.pow(2, mMap.getCameraPosition().zoom);
        Map<String, Cluster<T>> cells = new LinkedHashMap<>();
        for (T item : mItems) {
            LatLng position = item.getPosition();
            double x = (position.longitude / 360 + 0.5) * worldSize;
            double sinLat = Math.sin(Math.toRadians(position.latitude));
            double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
            String cell = (long) Math.floor(x / CELL_SIZE) + ":" + (long) Math.floor(y / CELL_SIZE);
            Cluster<T> cluster = cells.get(cell);
            if (cluster == null) {
                cluster = new Cluster<>();
                cells.put(cell, cluster);
            }
            cluster.add(item);
        }
        mRenderer.onClustersChanged(cells.values());
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = mRenderer.getClusterItem(marker);
        if (item != null) {
            return mOnClusterItemClickListener != null && mOnClusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = mRenderer.getCluster(marker);
        return cluster != null && mOnClusterClickListener != null && mOnClusterClickListener.onClusterClick(cluster);
    }
}
