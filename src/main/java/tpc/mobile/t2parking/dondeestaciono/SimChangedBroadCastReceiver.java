/*
 * Reacts to a system SIM state broadcast by reading the current state from TelephonyManager rather
 * than from the intent. Only an absent SIM changes stored data: the auth state becomes
 * SIM_CHANGED, and the stored phone and its validation are reset. Every other listed state is only
 * logged. In all cases the broadcast is relayed as a local SIM_STATUS_CHANGE, carrying "ss" when
 * the incoming intent has it; SimChangeActivity listens for that relay.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

public class SimChangedBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.d("SimChangedReceiver", "--> SIM state changed <--");

        printBundle(intent);

        TelephonyManager telephoneMgr = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);

        // A state value that has no case below is neither logged nor acted on, but it still
        // reaches the relay.
        int simState = telephoneMgr.getSimState();
        switch (simState) {
            case (TelephonyManager.SIM_STATE_ABSENT):
                //sim has been removed
                Logger.v("SimStateListener", "Sim State absent");

                SessionStore.setAuthState(context, AuthActivity.AuthState.SIM_CHANGED);

                //resetear telefono!
                SessionStore.setPhone(context, null);
                SessionStore.setPhoneNotValidated(context);
                SessionStore.setValidatingPhone(context, null);

                break;

            case (TelephonyManager.SIM_STATE_NETWORK_LOCKED):
                Logger.v("SimStateListener", "Sim State network locked");
                break;

            case (TelephonyManager.SIM_STATE_PIN_REQUIRED):
                Logger.v("SimStateListener", "Sim State pin required");
                break;

            case (TelephonyManager.SIM_STATE_PUK_REQUIRED):
                Logger.v("SimStateListener", "Sim State puk required");
                break;

            case (TelephonyManager.SIM_STATE_READY):
                Logger.v("SimStateListener", "Sim State ready");
                break;

            case (TelephonyManager.SIM_STATE_UNKNOWN):
                Logger.v("SimStateListener", "Sim State unknown");
                break;
        }

        Intent newIntent = new Intent(Consts.IntentAction.SIM_STATUS_CHANGE);

        // Without an "ss" extra the relay is still sent, and listeners read null for it.
        if (intent.hasExtra("ss")) {
            newIntent.putExtra("ss",intent.getStringExtra("ss"));
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
    }

    /**
     * Logs every extra as key and value for debugging; a null value is logged as the word null
     * instead of calling toString on it.
     */
    private void printBundle(Intent intent) {
        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
            if (bundle.get(key) != null) {
                Logger.v("SimChangedBroadCast", key + " " + bundle.get(key).toString());
            } else {
                Logger.v("SimChangedBroadCast", key + " " + null);
            }
        }
    }

}
