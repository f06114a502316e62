/*
 * Test screen that appends each plaza from a local ACTION_UPDATE_PLAZA broadcast to a text view.
 * It also announces, by a system broadcast to PushDispatchService's status action, whether it is
 * in the foreground. The receiver is registered in onResume and unregistered in onPause, so plazas
 * arrive only while the screen is resumed.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import tpc.mobile.t2parking.dondeestaciono.gcm.GCMPreferences;
import tpc.mobile.t2parking.dondeestaciono.gcm.PushDispatchService;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;

public class NotificationTestActivity extends BaseActivity {

    public static final String TAG = "NotificationTestActivity";
    private TextView vText;
    private BroadcastReceiver mUpdatePlazaBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify_test);

        vText = (TextView) findViewById(R.id.vText);

        mUpdatePlazaBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The plaza travels as a Serializable extra under the key "plaza".
                Plaza plaza = (Plaza) intent.getSerializableExtra("plaza");
                updatePlaza(plaza);
            }
        };

    }

    private void updatePlaza(Plaza plaza) {
        vText.append("\n"+plaza.toString());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent through the global broadcast rather than the local manager used for plazas, with
        // "resumed" set to true here and to false in onPause.
        Intent intentStatus = new Intent(PushDispatchService.ACTION_ACTIVITY_STATUS_CHANGE);
        intentStatus.putExtra("resumed", true);
        sendBroadcast(intentStatus);

        IntentFilter filter = new IntentFilter(GCMPreferences.PushActions.ACTION_UPDATE_PLAZA);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mUpdatePlazaBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intentStatus = new Intent(PushDispatchService.ACTION_ACTIVITY_STATUS_CHANGE);
        intentStatus.putExtra("resumed", false);
        sendBroadcast(intentStatus);

        // Must mirror the registration in onResume; the same receiver instance is used for both
        // calls.
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mUpdatePlazaBroadcastReceiver);
    }

}
