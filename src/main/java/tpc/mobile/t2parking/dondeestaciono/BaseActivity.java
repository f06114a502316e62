package tpc.mobile.t2parking.dondeestaciono;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;

import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/**
 * Base for screens that must close when the SIM status changes. Each screen checks the stored
 * state on resume and listens for the local SIM-change broadcast only while in the foreground.
 */
public class BaseActivity extends ActionBarActivity {
	private IntentFilter mIntentFilterSimChange = new IntentFilter(Consts.IntentAction.SIM_STATUS_CHANGE); 
	private BroadcastReceiver mReceiverSimChange = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String ss = intent.getStringExtra("ss");
			goToSimStatusChange(context, ss);					
		}
    };
    
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
    	super.onPostCreate(savedInstanceState);
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		// validar si el cambio de SIM status restablecido
		if(validateSimStatusChange() == false) {
			goToSimStatusChange(this, null);
		}else {
			LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverSimChange, mIntentFilterSimChange);
		}
	}

	private boolean validateSimStatusChange() {
    	return SessionStore.getAuthState(this) != AuthActivity.AuthState.SIM_CHANGED;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverSimChange);
	}

	private void goToSimStatusChange(Context context, String ss) {
		Intent newIntent = new Intent(context, SimChangeActivity.class);
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
				Intent.FLAG_ACTIVITY_NEW_TASK);
		newIntent.putExtra("ss", ss);
		context.startActivity(newIntent);
		// RESULT_FINISH is a custom result code, distinct from RESULT_OK and RESULT_CANCELED. Each
		// BaseActivity that started this one sees it in onActivityResult and also finishes, which
		// unwinds the stack.
		setResult(Consts.Results.RESULT_FINISH);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes RESULT_FINISH on to the caller so the whole chain closes.
		if(Consts.Results.RESULT_FINISH == resultCode) {
			setResult(Consts.Results.RESULT_FINISH);
			finish();
		}
	}
}
