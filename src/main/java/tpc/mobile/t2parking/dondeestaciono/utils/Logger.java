/*
 * Thin wrapper over android.util.Log that prefixes every tag with "t2parking-dondeestaciono/" and
 * logs only while ENABLED is true. For example, tag "SMSReceiver" becomes
 * "t2parking-dondeestaciono/SMSReceiver".
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.util.Log;

public class Logger {
	/**
	 * A compile-time constant, so setting it to false turns every call into a no-op that the
	 * compiler can drop.
	 */
	public static final boolean ENABLED = true;

	private static String getTAG(String tag) {
		return "t2parking-dondeestaciono" + '/' + tag;
	}

	public static void e(String tag, String msg) {
		if (ENABLED) {
			Log.e(getTAG(tag), msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ENABLED) {
			Log.e(getTAG(tag), msg, tr);
		}
	}
	public static void e(String tag, String msg, Exception tr) {
		if (ENABLED) {
			Log.e(getTAG(tag), msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (ENABLED) {
			Log.w(getTAG(tag), msg);
		}
	}

	public static void i(String tag, String msg) {
		if (ENABLED) {
			Log.i(getTAG(tag), msg);
		}
	}

	public static void d(String tag, String msg) {
		if (ENABLED) {
			Log.d(getTAG(tag), msg);
		}
	}

	public static void v(String tag, String msg) {
		if (ENABLED) {
			Log.v(getTAG(tag), msg);
		}
	}

}
