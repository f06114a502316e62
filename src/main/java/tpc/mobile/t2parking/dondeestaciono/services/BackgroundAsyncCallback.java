/*
 * Base callback that sends both service-reported failures and thrown errors into onError(String,
 * Throwable), which by default only logs them.
 */
package tpc.mobile.t2parking.dondeestaciono.services;

import android.content.Context;
import android.util.Log;

import tpc.mobile.t2parking.dondeestaciono.services.actions.BaseResult;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

public abstract class BackgroundAsyncCallback<T> extends Callback<T> {
	
	private static final String TAG = "AsyncCallback";
	
	/**
	 * Used to resolve string resources into error messages.
	 */
	Context context;
	
	public BackgroundAsyncCallback(Context context) {
		this.context = context;
	}

	@Override
	protected void onServiceOperationFail(BaseResult br) {
		
		// String.valueOf turns a null error into the text null, so the log call still gets a
		// message.
		Log.e(TAG, String.valueOf(br.error));
		onError(br.error, null);
	}

	@Override
	protected void onFail(Throwable caught) {
		Log.e(TAG, caught.getMessage(), caught);
		// VolleyErrorHelper picks a message from the throwable's type, reading its strings through
		// the stored context.
		onError(VolleyErrorHelper.getMessage(caught, context), caught);
	}
	
	public void onError(int msg) {
		// Resolves a string resource id through the stored context, then logs it with no
		// Throwable.
		onError(context.getString(msg), null);
	}
	
	public void onError(String msg, Throwable t) {
		if(t != null) {
			Logger.e(TAG, msg, t);
		} else {
			Logger.e(TAG, String.valueOf(msg));
		}
	}
	
}
