// Stand-in for the maps utility DefaultClusterRenderer: draws each cluster as one marker, or its items one by one, through overridable hooks.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {

    /** The item of each marker drawn for a single item. */
    public final Map<Marker, T> mMarkerCache = new HashMap<>();

    /** Cluster icons by bucket. */
    protected final SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();

    /** Background of the cluster icons; its paint colour is set per bucket. */
    protected final ShapeDrawable mColoredCircleBackground = new ShapeDrawable(new OvalShape());

    protected final IconGenerator mIconGenerator;

    private final Map<Marker, Cluster<T>> mClusterCache = new HashMap<>();
    private final ClusterManager<T> mClusterManager;

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mClusterManager = clusterManager;
        mIconGenerator = new IconGenerator(context);
        mIconGenerator.setBackground(mColoredCircleBackground);
    }

    /** Replaces all drawn markers with those of the given clusters. */
    public void onClustersChanged(Collection<Cluster<T>> clusters) {
        MarkerManager.Collection markers = mClusterManager.getMarkerCollection();
        MarkerManager.Collection clusterMarkers = mClusterManager.getClusterMarkerCollection();
        markers.clear();
        clusterMarkers.clear();
        mMarkerCache.clear();
        mClusterCache.clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() > 1 && showCluster(cluster)) {
                MarkerOptions markerOptions = new MarkerOptions();
                onBeforeClusterRendered(cluster, markerOptions);
                mClusterCache.put(clusterMarkers.addMarker(markerOptions), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    onBeforeClusterItemRendered(item, markerOptions);
                    mMarkerCache.put(markers.addMarker(markerOptions), item);
                }
            }
        }
    }

    public T getClusterItem(Marker marker) {
        return mMarkerCache.get(marker);
    }

    public Cluster<T> getCluster(Marker marker) {
        return mClusterCache.get(marker);
    }

    /** Whether a group of several items is drawn as one cluster marker rather than item by item. */
    protected boolean showCluster(Cluster<T> cluster) {
        return true;
    }

    protected int getBucket(Cluster<T> cluster) {
        return cluster.getSize();
    }

    protected String getClusterText(int bucket) {
        return String.valueOf(bucket);
    }

    /** Blue for small buckets, shading to red as they grow. */
    protected int getColor(int bucket) {
        float hue = Math.max(0, 220 - bucket * 20);
        return Color.HSVToColor(new float[]{hue, 0.8f, 0.7f});
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }
}
