package tpc.mobile.t2parking.dondeestaciono.services;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import tpc.mobile.t2parking.dondeestaciono.services.actions.BaseResult;
import tpc.mobile.t2parking.dondeestaciono.utils.MaterialDialogUtils;

/**
 * Shows both failure paths to the user in a dialog; its button calls onServiceOperationFailOK.
 * Subclasses override onError to handle the message themselves.
 */
public abstract class AsyncCallback<T> extends Callback<T> {

	Context context;

	public AsyncCallback(Context context) {
		this.context = context;
	}

	@Override
	protected void onServiceOperationFail(BaseResult br) {
		onError(br.error, new OkCallback());
	}

	@Override
	protected void onFail(Throwable caught) {
		onError(VolleyErrorHelper.getMessage(caught, context), new OkCallback());
	}

	public void onError(String msg, MaterialDialog.ButtonCallback callback) {
		MaterialDialogUtils.acceptMsg(context)
				.content(msg)
				.cancelable(false)
				.callback(callback)
				.show();
	}

	/**
	 * Called when the user accepts the error dialog.
	 */
	protected void onServiceOperationFailOK() {
	}

	private class OkCallback extends MaterialDialog.ButtonCallback {
		@Override
		public void onPositive(MaterialDialog dialog) {
			onServiceOperationFailOK();
		}
	}
}
