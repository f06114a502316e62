/*
 * Shows the SIM change fragment and keeps it up to date with the SIM state string carried in the
 * "ss" extra. That string can arrive three ways: in the starting intent, in a new intent delivered
 * to the running activity, or in a local SIM_STATUS_CHANGE broadcast received only while the
 * activity is resumed. Each path except the first creation ends in updateState, which forwards the
 * string to the fragment found by its tag.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import tpc.mobile.t2parking.dondeestaciono.fragments.SimChangeFragment;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

public class SimChangeActivity extends ActionBarActivity {

    private static final String TAG_SIM_CHANGE = "TAG_SIM_CHANGE";

    public static final String tag = "SimChangeActivity";
    private Toolbar vToolbar;

    private IntentFilter mIntentFilterSimChange = new IntentFilter(
            Consts.IntentAction.SIM_STATUS_CHANGE);

    /**
     * Receives the relay that SimChangedBroadCastReceiver sends; when the extra is absent, null is
     * passed on.
     */
    private BroadcastReceiver mReceiverSimChange = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String ss = intent.getStringExtra("ss");

            updateState(ss);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.v(tag, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);

        vToolbar = (Toolbar) findViewById(R.id.vAppBar);
        setSupportActionBar(vToolbar);

        vToolbar.setLogo(R.drawable.logo_actionbar_1);

        vToolbar.setTitle(null);
        vToolbar.setSubtitle(null);

        getSupportActionBar().setTitle(null); //disable title

        String ss = getIntent().getStringExtra("ss");

        // The first creation passes the state as a fragment argument. After recreation the
        // fragment manager has already restored the fragment, so the current intent's state is
        // pushed to it instead.
        if (savedInstanceState == null) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.vContainer, SimChangeFragment.newInstance(ss), TAG_SIM_CHANGE);
            ft.addToBackStack(TAG_SIM_CHANGE);
            ft.commit();
        } else {
            //update state
            updateState(ss);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.v(tag, "OnNewIntent");
        super.onNewIntent(intent);

        String ss = intent.getStringExtra("ss");

        updateState(ss);
    }

    private void updateState(String ss) {
        // Does nothing when no fragment carries the tag, for example before the first transaction
        // has been executed.
        Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_SIM_CHANGE);
        if (f != null) {
            SimChangeFragment sf = (SimChangeFragment) f;
            sf.updateState(ss);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts are not handled while another
        // screen is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverSimChange,
                mIntentFilterSimChange);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverSimChange);
    }

}
