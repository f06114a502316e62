/*
 * Displays the device location for testing by connecting to Google Play services location, showing
 * the last known fix, then streaming high-accuracy updates into two text views. Each lifecycle and
 * connection event is appended to a log view. onCreate builds the client, onStart prepares the
 * request and connects, onConnected reads the last location and starts updates with that request,
 * and onStop disconnects.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

public class LocationTestActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private GoogleApiClient mGoogleApiClient;

    //Location
    private Location mLastLocation;
    private LocationRequest mLocationRequest;

    private TextView vLat;
    private TextView vLng;
    private TextView vLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        // The null check builds the client only once per activity instance.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        vLat = (TextView)findViewById(R.id.vLat);
        vLng = (TextView)findViewById(R.id.vLng);
        vLog = (TextView)findViewById(R.id.vLog);

        vLog.append("onCreate\n");
    }

    /**
     * Must run before connect so that mLocationRequest exists when onConnected starts updates.
     * Updates are requested every 10 seconds, accepted as often as every 5, at high accuracy, and
     * the settings check uses the same request.
     */
    private void makeLocationRequest(){
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
    }

    @Override
    protected void onStart() {
        vLog.append("onStart\n");
        makeLocationRequest();
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        vLog.append("onStop\n");
        // Pairs with connect in onStart, so the client is connected only while the activity is
        // started.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last location can be null when no fix is available yet; the views then wait for
        // onLocationChanged.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            vLog.append("OnConnected "+mLastLocation.getLatitude()+" "+mLastLocation.getLongitude() +" " +mLastLocation.getAccuracy()+"\n");
            vLat.setText(String.valueOf(mLastLocation.getLatitude()));
            vLng.setText(String.valueOf(mLastLocation.getLongitude()));
        }
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Suspension is only logged; no reconnect is attempted here.
     */
    @Override
    public void onConnectionSuspended(int i) {
        vLog.append("onConnectionSuspended\n");
    }

    /**
     * Failure is only logged, so the coordinate views keep whatever they last showed.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        vLog.append("onConnectionFailed\n");
    }

    /**
     * Each update replaces mLastLocation and refreshes both coordinate views.
     */
    @Override
    public void onLocationChanged(Location location) {
        vLog.append("onLocationChanged "+location.getLatitude()+" "+location.getLongitude()+" "+location.getAccuracy()+"\n");
        mLastLocation = location;
        vLat.setText(String.valueOf(mLastLocation.getLatitude()));
        vLng.setText(String.valueOf(mLastLocation.getLongitude()));
    }

}
