/*
 * Receives push payloads from GCMListenerService as start intents and queues each one on a
 * PauseHandler after a 100 ms delay. When the handler processes a payload, it becomes a local
 * ACTION_UPDATE_PLAZA broadcast carrying the decoded Plaza. A broadcast of
 * ACTION_ACTIVITY_STATUS_CHANGE with a boolean "resumed" extra calls the handler's resume or
 * pause.
 */
package tpc.mobile.t2parking.dondeestaciono.gcm;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

public class PushDispatchService extends Service {

    private static final String TAG = "PushDispatchService";

    static final int MSG_SHOW_DIALOG = 1;
    static final int MSG_WHAT = 4609089; //push plaza message

    public static final String ACTION = "ACTION_NEW_PUSH_NOTIFICATION";
    public static final String ACTION_ACTIVITY_STATUS_CHANGE = "ACTION_ACTIVITY_STATUS_CHANGE";

    protected Gson gson;
    private BroadcastReceiver mReceiverStautsActivity;
    private PauseHandler pauseHandler;

    public PushDispatchService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        gson = new GsonBuilder().create();
        // storeMessage answers true for every message. processMessage parses the message string as
        // Plaza JSON and sends the result as a Serializable "plaza" extra through
        // LocalBroadcastManager, so only receivers registered with that manager see it.
        pauseHandler = new PauseHandler() {
            @Override
            protected boolean storeMessage(Message message) {
                return true;
            }

            @Override
            protected void processMessage(Message message) {
                Logger.d("PauseHandler", "processMessage " + message);
                String pushMsg = (String) message.obj;
                Plaza plaza = gson.fromJson(pushMsg, Plaza.class);
                Intent intent = new Intent(GCMPreferences.PushActions.ACTION_UPDATE_PLAZA);
                intent.putExtra("plaza", plaza);
                LocalBroadcastManager.getInstance(PushDispatchService.this).sendBroadcast(intent);
            }
        };
        mReceiverStautsActivity = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "resumed" extra reads as false, so any status broadcast without it
                // pauses the handler.
                boolean isResumed = intent.getBooleanExtra("resumed", false);
                if (isResumed){
                    pauseHandler.resume();
                }else{
                    pauseHandler.pause();
                }
            }
        };
        IntentFilter filter=new IntentFilter(ACTION_ACTIVITY_STATUS_CHANGE);
        // Registered on the context rather than with LocalBroadcastManager, so status changes must
        // be sent with a normal sendBroadcast to arrive here; onDestroy unregisters it.
        registerReceiver(mReceiverStautsActivity, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiverStautsActivity);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand");
        // The intent can be null when the system restarts this sticky service, so it is checked
        // before its action is read; intents with any other action are ignored.
        if (intent != null && ACTION.equals(intent.getAction())) {
            String message = intent.getStringExtra("message");
            Logger.d(TAG, "onStartCommand with message extra " + message);
            pauseHandler.sendMessageDelayed(pauseHandler.obtainMessage(MSG_WHAT, message), 100);
        }
        return START_STICKY;
    }

}
