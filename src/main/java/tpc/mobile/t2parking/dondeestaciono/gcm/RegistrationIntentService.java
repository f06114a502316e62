/*
 * Runs on the IntentService worker thread. It fetches an instance-ID push token, stores it, then
 * sends it with the install id and the stored phone through ApiService.pushRegister. Every outcome
 * ends in complete: backend success, a backend or network error, or an exception while fetching
 * the token or starting the call. complete saves whether the token was sent and the status, then
 * broadcasts the completion intent for the screens waiting on it.
 */
package tpc.mobile.t2parking.dondeestaciono.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.BackgroundAsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.BaseResult;
import tpc.mobile.t2parking.dondeestaciono.utils.Installation;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/**
 * Gets a push token and registers it with the backend for the stored phone. The outcome is kept in
 * GCMPreferences and announced with the "registrationComplete" local broadcast.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        // The name is used for the service's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The application context outlives this service, which has already stopped when the
        // callback runs.
        final Context context = getApplicationContext();
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // A blocking network call, allowed here because onHandleIntent runs off the main
            // thread; a failure throws and reaches the catch below.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // Saved before the backend call, so the token stays stored even when registration with
            // the backend fails.
            GCMPreferences.setToken(context, token);
            // The answer arrives on the main thread, after this service has stopped.
            ApiService.pushRegister(token, Installation.id(context), SessionStore.getPhone(context),
                    new BackgroundAsyncCallback<BaseResult>(context) {
                        @Override
                        protected void onSuccess(BaseResult result) {
                            complete(context, true);
                        }

                        @Override
                        public void onError(String msg, Throwable t) {
                            super.onError(msg, t);
                            complete(context, false);
                        }
                    });
        } catch (Exception e) {
            Logger.e(TAG, "Failed to get the push token", e);
            complete(context, false);
        }
    }

    private static void complete(Context context, boolean sent) {
        // Preferences are written before the broadcast, so receivers that read them on the
        // broadcast see the final outcome.
        GCMPreferences.setSendTokenToServer(context, sent);
        GCMPreferences.setStatus(context, sent ? GCMPreferences.GCMStatus.SUCCESS : GCMPreferences.GCMStatus.FAIL);
        // Sent through LocalBroadcastManager, so only receivers inside this app get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(GCMPreferences.REGISTRATION_COMPLETE));
    }
}
