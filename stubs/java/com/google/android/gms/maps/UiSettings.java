// Stand-in for Google Maps' UiSettings: which map controls show.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMyLocationButtonEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }
}
