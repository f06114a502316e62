/*
 * Base of every backend call. A subclass supplies the operation name and the parameter map. get
 * turns the map into a JSON body, builds the URL and queues a JsonRequest on the app's Volley
 * queue. parseNetworkResponse decodes and parses the answer with the action's Gson on a Volley
 * worker thread. deliverResponse then hands the object, or the ParseError, to the CallbackListener
 * on the main thread.
 */
package tpc.mobile.t2parking.dondeestaciono.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.http.util.EntityUtils;

import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.BuildConfig;
import tpc.mobile.t2parking.dondeestaciono.DondeEstacionoApp;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;

/**
 * One backend operation: POSTs getParams() as a JSON body to getBaseUrl() + getOpertaion() and
 * parses the JSON answer with Gson into the result class.
 */
public abstract class RestAction<T> {

	private static final String TAG = "RestAction";
	private static final String ENCODING = "UTF-8";

	/**
	 * The type Gson builds from the answer body.
	 */
	private final Class<T> mClazz;
	private final Gson mGson;

	public RestAction(Class<T> clazz) {
		this(clazz, null);
	}

	public RestAction(Class<T> clazz, String dateFormat) {
		mClazz = clazz;
		GsonBuilder builder = new GsonBuilder();
		// With no format given, Gson parses dates with its default handling.
		if(dateFormat != null) {
			builder.setDateFormat(dateFormat);
		}
		mGson = builder.create();
	}

	protected abstract String getOpertaion();

	protected abstract Map<String, String> getParams();

	/**
	 * Host of the build's environment, then the domain and the common suffix.
	 */
	protected String getBaseUrl() {
		String host = AppUtils.isProdEnvironment() ? BuildConfig.HOST_PRO : BuildConfig.HOST_DEV;
		return host + BuildConfig.URL_DOMAIN + BuildConfig.URL_SUXIF_COMMON;
	}

	/**
	 * Queues the request under tag; the answer or the error reaches callback on the main thread.
	 */
	public void get(String tag, CallbackListener<T> callback) {
		// For example, ValidateNumberAction produces getBaseUrl() + "validateNumber".
		String url = getBaseUrl() + getOpertaion();
		byte[] body;
		try {
			body = EntityUtils.toByteArray(new JsonEntityHelper().createEntity(getParams(), ENCODING));
		} catch (Exception e) {
			callback.onErrorResponse(new VolleyError(e));
			return;
		}
		if(BuildConfig.LOG_HTTP_REQUESTS) {
			Logger.d(TAG, url + " " + new String(body));
		}
		// The tag lets DondeEstacionoApp.cancelPendingRequests(tag) drop the request while it is
		// still pending.
		DondeEstacionoApp.getInstance().addToRequestQueue(new JsonRequest(url, body, callback), tag);
	}

	private class JsonRequest extends Request<T> {

		private final byte[] mBody;
		private final CallbackListener<T> mListener;

		JsonRequest(String url, byte[] body, CallbackListener<T> listener) {
			// The listener is also Volley's error listener, so network failures and parse errors
			// reach its onErrorResponse.
			super(Method.POST, url, listener);
			mBody = body;
			mListener = listener;
		}

		@Override
		public String getBodyContentType() {
			return "application/json; charset=" + ENCODING;
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			return mBody;
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {
			try {
				// The charset comes from the Content-Type header and falls back to UTF-8 when the
				// header names none.
				String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, ENCODING));
				if(BuildConfig.LOG_HTTP_REQUESTS) {
					Logger.d(TAG, getUrl() + " -> " + json);
				}
				T result = mGson.fromJson(json, mClazz);
				// Gson returns null for an empty body, which is treated as a parse error rather
				// than delivered as a result.
				if(result == null) {
					return Response.error(new ParseError(response));
				}
				return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				// Malformed JSON or a bad charset ends here as a ParseError.
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(T response) {
			// Volley calls this on the main thread, and only for successful parses.
			mListener.onResponse(response);
		}
	}
}
