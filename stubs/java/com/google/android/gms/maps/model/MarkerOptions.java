// Stand-in for Google Maps' MarkerOptions: builds the image and title of a marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    BitmapDescriptor mIcon;
    String mTitle;

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }
}
