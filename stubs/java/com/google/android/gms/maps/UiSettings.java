// Stand-in for Google Maps' UiSettings: which map controls show.
package com.google.android.gms.maps;

public final class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
