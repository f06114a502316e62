package tpc.mobile.t2parking.dondeestaciono.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Utils {

	/**
	 * Converts with the device's display metrics, so no context is needed.
	 */
	public static float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

	public static float spToPx(float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
	}
}
