// Stand-in for Google Play services' SettingsApi: location settings always satisfy the request here.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class SettingsApi {

    public void checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        // The device location provider of the host is used as it is: nothing to change.
    }
}
