// Stand-in for Google Play services' FusedLocationProviderApi: hands on to android.location.LocationManager's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes come only from LocationManager's GPS provider, not fused from several sources as in Play
 * services; updates use only the request's fastest interval and arrive on the main looper.
 */
public class FusedLocationProviderApi {

    private final Map<LocationListener, GpsListener> mListeners = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        return getLocationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        GpsListener gpsListener = new GpsListener(client, listener);
        mListeners.put(listener, gpsListener);
        getLocationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER,
                request.getFastestInterval(), 0, gpsListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        GpsListener gpsListener = mListeners.remove(listener);
        if (gpsListener != null) {
            getLocationManager(client).removeUpdates(gpsListener);
        }
    }

    private static LocationManager getLocationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Passes GPS fixes on while the client that asked for them stays connected; a disconnected
     * client's updates end, as they do when its connection closes.
     */
    private class GpsListener implements android.location.LocationListener {
        private final GoogleApiClient mClient;
        private final LocationListener mListener;

        GpsListener(GoogleApiClient client, LocationListener listener) {
            mClient = client;
            mListener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            if (mClient.isConnected()) {
                mListener.onLocationChanged(location);
            } else if (mListeners.get(mListener) == this) {
                removeLocationUpdates(mClient, mListener);
            }
        }
    }
}
