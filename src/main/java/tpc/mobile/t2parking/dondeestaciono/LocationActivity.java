/*
 * Base screen that keeps the newest device location from the fused location provider while it is
 * started. The client is built once in onCreate, connected in onStart and disconnected in onStop.
 * Connecting leads to onConnected, which takes the last known fix and then subscribes to updates.
 * onLocationChanged then overwrites the stored value, and subclasses read it through
 * getLastLocation.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Keeps the last known location while the screen is started, through the fused location API.
 */
public class LocationActivity extends BaseActivity
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private GoogleApiClient mGoogleApiClient;
	private Location mLastLocation;
	private LocationRequest mLocationRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per activity; onStart and onStop reuse it for each connect and disconnect
		// cycle.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilt on every start before connect, so it is ready when onConnected asks for updates:
		// at most every 10 s, never faster than every 5 s, at high accuracy.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(10000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
		LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
		// Connecting is asynchronous, and onConnected runs once the client is ready.
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Null until a fix exists; onLocationChanged fills it later.
		Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		// A null last location leaves any value kept from an earlier connection in place.
		if(location != null) {
			mLastLocation = location;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update replaces the stored fix, so the value is the newest one seen.
		mLastLocation = location;
	}

	/**
	 * Null until a first fix arrives; callers must handle that case.
	 */
	protected Location getLastLocation() {
		return mLastLocation;
	}
}
