package tpc.mobile.t2parking.dondeestaciono.services;

import com.android.volley.VolleyError;

import tpc.mobile.t2parking.dondeestaciono.services.actions.BaseResult;

/**
 * Sorts a Volley answer: a BaseResult whose status is not "0" goes to onServiceOperationFail,
 * any other result to onSuccess, and a Volley error to onFail.
 */
public abstract class Callback<T> implements CallbackListener<T> {

	@Override
	public void onResponse(T response) {
		if(response instanceof BaseResult && !"0".equals(((BaseResult) response).status)) {
			onServiceOperationFail((BaseResult) response);
		} else {
			onSuccess(response);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		onFail(error);
	}

	protected abstract void onSuccess(T result);

	protected abstract void onServiceOperationFail(BaseResult br);

	protected abstract void onFail(Throwable caught);

}
