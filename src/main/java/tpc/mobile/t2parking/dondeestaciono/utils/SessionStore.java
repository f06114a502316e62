/*
 * Stores the session through PrefsUtils in the SharedPreferences file "donde_estaciono". It holds
 * the auth state, the phone being validated, the user's phone and its validated flag, the default
 * purchase minutes and the price. SMSReceiver reads and advances the auth state here. The
 * validated flag can be raised only for the number already saved with setPhone, and clearSession
 * removes every key in this file at once.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alteria.utils.PrefsUtils;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;

public class SessionStore {
	public final static String tag = "SessionStore";
	public static String SS_KEY = "donde_estaciono";

	public static final String KEY_AUTH_STATE = "KEY_AUTH_STATE";
	public static final String KEY_VALIDATING_PHONE = "validatingPhone";
	public static final String KEY_MY_NUMBER = "myPhoneNumber";
	public static final String KEY_NUM_VALIDATED = "myPhoneValidated";
	public static final String KEY_PREF_MINS_DEFAULT = "KEY_PREF_MINS_DEFAULT";
	public static final String KEY_PRICE = "KEY_PRICE";

	public static boolean setAuthState(final Context ctx, final AuthActivity.AuthState authState) {
		Logger.v(tag, "Set Auth State = " + authState.toString());
		// Saved as the enum's ordinal, so reordering or inserting AuthState constants changes what
		// earlier saved values mean.
		return PrefsUtils.setInt(ctx, SS_KEY, KEY_AUTH_STATE, authState.ordinal());
	}

	public static int getAuthStateInt(final Context ctx) {
		return PrefsUtils.getInt(ctx, SS_KEY, KEY_AUTH_STATE);
	}

	public static AuthActivity.AuthState getAuthState(final Context ctx) {
		int asi = getAuthStateInt(ctx);
		AuthActivity.AuthState values[] = AuthActivity.AuthState.values();
		// The ordinal is mapped back by index: a stored 2 yields the third constant.
		return values[asi];
	}

	public static boolean setValidatingPhone(final Context ctx, final String phoneNumber) {
		return PrefsUtils.setString(ctx, SS_KEY, KEY_VALIDATING_PHONE, phoneNumber);
	}

	public static String getValidatingPhone(final Context ctx) {
		return PrefsUtils.getString(ctx, SS_KEY, KEY_VALIDATING_PHONE);
	}

	public static boolean setPhone(final Context ctx, final String phoneNumber) {

		return PrefsUtils.setString(ctx, SS_KEY, KEY_MY_NUMBER, phoneNumber);
	}

	public static String getPhone(final Context ctx) {
		return PrefsUtils.getString(ctx, SS_KEY, KEY_MY_NUMBER);
	}

	public static boolean isPhoneValidated(final Context ctx) {
		return PrefsUtils.getBool(ctx, SS_KEY, KEY_NUM_VALIDATED);
	}

	public static boolean setPhoneValidated(final Context ctx, final String phoneNumber) {
		final String myPhone = getPhone(ctx);
		// The flag is raised only when the argument equals the saved phone exactly, as strings, so
		// setPhone must run first and "099..." does not match "+598...". Otherwise false is
		// returned and the flag is left as it was.
		if (myPhone != null && myPhone.equals(phoneNumber)) {
			return PrefsUtils.setBool(ctx, SS_KEY, KEY_NUM_VALIDATED, true);
		}
		return false;
	}

	public static boolean setPhoneNotValidated(final Context ctx) {
		return PrefsUtils.setBool(ctx, SS_KEY, KEY_NUM_VALIDATED, false);
	}

	public static boolean setDefaultMins(final Context ctx, final int mins) {
		return PrefsUtils.setInt(ctx, SS_KEY, KEY_PREF_MINS_DEFAULT, mins);
	}

	public static int getDefaultMins(final Context ctx) {
		// Falls back to Consts.BUY_MIN_MINS (30) when nothing was saved.
		return PrefsUtils.getInt(ctx, SS_KEY, KEY_PREF_MINS_DEFAULT, Consts.BUY_MIN_MINS);
	}

	public static boolean setPrice(final Context ctx, final float pricePer30Mins) {
		return PrefsUtils.setFloat(ctx, SS_KEY, KEY_PRICE, pricePer30Mins);
	}

	public static float getPrice(final Context ctx) {
		return PrefsUtils.getFloat(ctx, SS_KEY, KEY_PRICE);
	}

	/**
	 * BORRA TODA LA SESION
	 */
	public static void clearSession(final Context ctx) {
		SharedPreferences.Editor sh;
		// Only this file is wiped; AlarmCount keeps its counter in its own file. commit() writes
		// synchronously.
		sh = ctx.getSharedPreferences(SS_KEY, Context.MODE_PRIVATE).edit();
		sh.clear();
		sh.commit();
	}

}
