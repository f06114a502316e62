package tpc.mobile.t2parking.dondeestaciono.services;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;

import org.apache.http.HttpStatus;

import tpc.mobile.t2parking.dondeestaciono.R;

/**
 * Maps Volley error types to user-facing string resources.
 */
public class VolleyErrorHelper {

	/**
	 * Convenience error message: Determines appropriate error message from given error
	 * object
	 * @param error
	 * @param context
	 * @return
	 */
	public static String getMessage(Object error, Context context) {
	
		String msg = null;
		
		// Order matters. In Volley, NoConnectionError is a subclass of NetworkError, so it must be
		// tested first or it would get the generic network message.
		if(TimeoutError.class.isInstance(error)) {
			msg = context.getString(R.string.service_error_timeout);	
		} else if(NoConnectionError.class.isInstance(error)) {
			msg = context.getString(R.string.service_error_no_connection);
		} else if(AuthFailureError.class.isInstance(error)) {
			msg = handleAuthError((AuthFailureError)error, context);	
		} else if(ServerError.class.isInstance(error)) {
			msg = handleServerError((ServerError)error, context);
		} else if(NetworkError.class.isInstance(error)) {
			msg = context.getString(R.string.service_error_network);
		} else if(ParseError.class.isInstance(error)) {
			msg = context.getString(R.string.service_error_parse);
		} else {
			// Any other type, or a null error, falls back to the unknown message.
			msg = context.getString(R.string.service_error_unknown);
		}
		
		return msg;
    }

	/**
     * Determines whether the error is related to network
     * @param error
     * @return
     */
    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }
   
    /**
     * Determines whether the error is related to server
     * @param error
     * @return
     */
    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    /**
     * Handles authentication error 
     * @param err
     * @param context
     * @return
     */
    private static String handleAuthError(AuthFailureError err, Context context) {
    	
        // The auth message is used only when a response exists and its status is not 200. For
        // example, 401 gives the auth text, while no response or a 200 gives the unknown text.
        return (err != null && err.networkResponse != null && HttpStatus.SC_OK != err.networkResponse.statusCode) ? context.getResources().getString(R.string.service_error_auth) : context.getResources().getString(R.string.service_error_unknown);
    }
    
    /**
     * Handles server error
     * @param err
     * @param context
     * @return
     */
    private static String handleServerError(ServerError err, Context context) {
    	
        // Same rule as auth: a 500 response gives the server message, and a missing response or a
        // 200 gives the unknown message.
        return (err != null && err.networkResponse != null && HttpStatus.SC_OK != err.networkResponse.statusCode) ? context.getResources().getString(R.string.service_error_server) : context.getResources().getString(R.string.service_error_unknown);
    }

}
