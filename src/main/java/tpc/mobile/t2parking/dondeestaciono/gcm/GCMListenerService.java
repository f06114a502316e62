package tpc.mobile.t2parking.dondeestaciono.gcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

/**
 * Receives GCM downstream messages. Each message is expected to carry a Plaza as JSON under the
 * "message" key.
 */
public class GCMListenerService extends GcmListenerService {

    private static final String TAG = "GCMListenerService";

    static final int MSG_SHOW_DIALOG = 1;
    static final int MSG_WHAT = 4609089; //push plaza message

    Gson gson = new GsonBuilder().create();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String message = data.getString("message");
        Logger.d(TAG, "From: " + from);
        Logger.d(TAG, "Message: " + message);

        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {
            // normal downstream message.
        }

        // The notification is built first and parses the payload. A missing or non-Plaza message
        // throws there, so sendPushPlaza is not reached.
        sendNotification(message);
        sendPushPlaza(message);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message GCM message received.
     */
    private void sendNotification(String message) {

        Plaza plaza = gson.fromJson(message, Plaza.class);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Push Received Plaza")
                .setContentText(String.format("Plaza %s (%s) %s", plaza.label, plaza.id, plaza.getParkingState().toString()))
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With a fixed id of 0, each push replaces the previous notification instead of adding
        // another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Send push plaza message to PushDispatchService to update the parkings around.
     *
     * @param message GCM message received.
     */
    private void sendPushPlaza(String message) {
        Logger.d(TAG, "Send push plazas form PushDispatchService: " + message);
        Intent i = new Intent(this, PushDispatchService.class);
        i.setAction(PushDispatchService.ACTION);
        // The raw JSON string is forwarded, and PushDispatchService parses it again.
        i.putExtra("message", message);
        startService(i);
    }
}
