/*
 * Gives every view passed the same visibility, where invisible keeps the view's layout space and
 * gone frees it; passing no views does nothing.
 */
package com.alteria.utils;

import android.view.View;

/**
 * Sets the visibility of several views at once.
 */
public class ViewUtils {

	public static void visible(View... views) {
		setVisibility(View.VISIBLE, views);
	}

	public static void invisible(View... views) {
		setVisibility(View.INVISIBLE, views);
	}

	public static void gone(View... views) {
		setVisibility(View.GONE, views);
	}

	private static void setVisibility(int visibility, View... views) {
		for (View v : views) {
			v.setVisibility(visibility);
		}
	}
}
