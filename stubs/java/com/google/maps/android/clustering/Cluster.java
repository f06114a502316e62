// Stand-in for the maps utility Cluster: items close together at the camera zoom, placed at their mean position.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final List<T> mItems = new ArrayList<>();

    void add(T item) {
        mItems.add(item);
    }

    public LatLng getPosition() {
        double latitude = 0;
        double longitude = 0;
        for (T item : mItems) {
            latitude += item.getPosition().latitude;
            longitude += item.getPosition().longitude;
        }
        return new LatLng(latitude / mItems.size(), longitude / mItems.size());
    }

    public Collection<T> getItems() {
        return Collections.unmodifiableList(mItems);
    }

    public int getSize() {
        return mItems.size();
    }
}
