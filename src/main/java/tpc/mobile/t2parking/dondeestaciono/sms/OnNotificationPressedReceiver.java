package tpc.mobile.t2parking.dondeestaciono.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Esta clase se usa para capturar el evento de presionar la notification de la
 * app
 */
public class OnNotificationPressedReceiver extends BroadcastReceiver {

    /**
     * onReceive runs on the main thread, so any work added here must stay short.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
