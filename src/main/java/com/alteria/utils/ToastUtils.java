/*
 * Shows a message as a short toast; one overload takes the text, the other a string resource id.
 */
package com.alteria.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short toasts.
 */
public class ToastUtils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
