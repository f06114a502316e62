package com.alteria.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard shown for any of the given views.
 */
public class KeyboadUtils {

	public static void hideSoftKeyboard(Context context, View... views) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (View v : views) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
