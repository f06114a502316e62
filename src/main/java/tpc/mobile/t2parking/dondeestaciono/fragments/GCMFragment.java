/*
 * Base fragment that reports the outcome of push-token registration through two empty hooks that
 * subclasses override. On resume it reads the stored status: FAIL or SUCCESS fires the matching
 * hook at once, and any other status registers a local receiver for REGISTRATION_COMPLETE. When
 * that broadcast arrives, the receiver picks a hook by checking whether the token was sent to the
 * server. doGCMRegistration starts the registration service only after checking Google Play
 * Services.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import tpc.mobile.t2parking.dondeestaciono.gcm.GCMPreferences;
import tpc.mobile.t2parking.dondeestaciono.gcm.RegistrationIntentService;

/** A simple {@link Fragment} subclass. */
public class GCMFragment extends Fragment {

    public static final String TAG = "GCMFragment";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    public GCMFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here, before the first onResume, because onResume and onPause both pass this
        // receiver to LocalBroadcastManager.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PreferenceManager.getDefaultSharedPreferences(context);
                // The hook is chosen from the stored flag that says whether the token reached the
                // server, not from the broadcast's contents.
                boolean sentToken = GCMPreferences.isSentTokenToServer(context);
                if (sentToken) {
                    onGCMRegisterSuccess();
                } else {
                    onGCMRegisterFail();
                }
            }
        };
    }

    /**
     * Empty by default; with a stored SUCCESS status it runs again on every resume.
     */
    protected void onGCMRegisterSuccess() {
    }

    protected void onGCMRegisterFail() {
    }

    @Override
    public void onResume() {
        super.onResume();
        GCMPreferences.GCMStatus gcmStatus = GCMPreferences.getStatus(getActivity());
        switch (gcmStatus) {
            case FAIL:
                onGCMRegisterFail();
                break;
            case SUCCESS:
                onGCMRegisterSuccess();
                break;
            default:
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                        new IntentFilter(GCMPreferences.REGISTRATION_COMPLETE));
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no hook fires from the broadcast while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    public void doGCMRegistration() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            // Reached only when checkPlayServices returned true.
            Intent intent = new Intent(getActivity(), RegistrationIntentService.class);
            getActivity().startService(intent);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        boolean ok = true;
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            // Both non-success branches return false: a resolvable error shows the Play Services
            // dialog with request code PLAY_SERVICES_RESOLUTION_REQUEST, and any other error
            // closes the activity.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                getActivity().finish();
            }
            ok = false;
        }
        return ok;
    }
}
