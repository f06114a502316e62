// Stand-in for Google Maps' Marker: shown as an image view in the map's view, with the title as its content description.
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {

    private final ImageView vIcon;

    public Marker(ImageView view, MarkerOptions options) {
        vIcon = view;
        vIcon.setContentDescription(options.mTitle);
        setIcon(options.mIcon);
    }

    public void setIcon(BitmapDescriptor icon) {
        vIcon.setImageBitmap(icon != null ? icon.mBitmap : null);
    }

    public void remove() {
        if (vIcon.getParent() != null) {
            ((ViewGroup) vIcon.getParent()).removeView(vIcon);
        }
    }
}
