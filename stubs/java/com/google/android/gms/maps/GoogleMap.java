// Stand-in for Google Maps' GoogleMap: keeps the camera, listeners and markers (as views in the map's view) and a my-location layer fed by the GPS provider.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Draws no tiles; its state is plain fields and views, and listeners run inside the calls and
 * clicks that trigger them.
 */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Context mContext;
    private FrameLayout vMap;
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2);

    private OnMapClickListener mOnMapClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnCameraChangeListener mOnCameraChangeListener;

    /** Non-null while the my-location layer is enabled. */
    private android.location.LocationListener mMyLocationListener;

    GoogleMap(FrameLayout view) {
        mContext = view.getContext().getApplicationContext();
        attach(view);
    }

    /** Shows the map, with its markers, in a new view of the fragment. */
    void attach(FrameLayout view) {
        if (vMap != null) {
            while (vMap.getChildCount() > 0) {
                View vMarker = vMap.getChildAt(0);
                vMap.removeViewAt(0);
                view.addView(vMarker);
            }
        }
        vMap = view;
        vMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMapClickListener != null) {
                    // Reports the camera target, not the tapped point that Google Maps passes.
                    mOnMapClickListener.onMapClick(mCameraPosition.target);
                }
            }
        });
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mPosition;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update) {
        // The camera jumps at once, without the animation Google Maps plays.
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView vMarker = new ImageView(vMap.getContext());
        final Marker marker = new Marker(vMarker, options);
        vMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMarkerClickListener != null) {
                    // The return value is ignored, whereas Google Maps, given false, also centres
                    // on the marker and opens its info window.
                    mOnMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        vMap.addView(vMarker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // No permission check here, unlike Google Maps, which throws SecurityException without a
        // location permission.
        if (enabled && mMyLocationListener == null) {
            mMyLocationListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (mOnMyLocationChangeListener != null) {
                        mOnMyLocationChangeListener.onMyLocationChange(location);
                    }
                }
            };
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mMyLocationListener,
                    Looper.getMainLooper());
        } else if (!enabled && mMyLocationListener != null) {
            locationManager.removeUpdates(mMyLocationListener);
            mMyLocationListener = null;
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }
}
