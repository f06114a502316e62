/*
 * Single listener type that takes both a Volley response of type T and a Volley error.
 */
package tpc.mobile.t2parking.dondeestaciono.services;

import com.android.volley.Response;

public interface CallbackListener<T> extends Response.Listener<T>, Response.ErrorListener {
	
}
