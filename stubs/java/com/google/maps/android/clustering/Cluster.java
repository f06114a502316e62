// Stand-in for the maps utility Cluster: items close together at the camera zoom.
package com.google.maps.android.clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final List<T> mItems = new ArrayList<>();

    void add(T item) {
        mItems.add(item);
    }

    public Collection<T> getItems() {
        return Collections.unmodifiableList(mItems);
    }

    public int getSize() {
        return mItems.size();
    }
}
