// Stand-in for the maps utility MarkerManager: groups of markers added to one GoogleMap.
package com.google.maps.android;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {

    private final GoogleMap mMap;

    public MarkerManager(GoogleMap map) {
        mMap = map;
    }

    public Collection newCollection() {
        return new Collection();
    }

    public class Collection {
        private final List<Marker> mMarkers = new ArrayList<>();

        public Marker addMarker(MarkerOptions options) {
            Marker marker = mMap.addMarker(options);
            mMarkers.add(marker);
            return marker;
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(mMarkers);
        }

        public void clear() {
            for (Marker marker : mMarkers) {
                marker.remove();
            }
            mMarkers.clear();
        }
    }
}
