package com.alteria.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * Swaps a content view and a progress view so that one is shown and the other hidden. On API 13
 * and later it fades them; on older versions it switches visibility at once.
 */
public class LoadingUtils {
	
	/**
	 * Animated the progress bar depending on the current API version
	 * @param context Activity/Fragment
	 * @param show If we have to show or hide the progress bar
	 * @param vContent View form that we are loading
	 * @param vProgress Progress bar
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public static void showProgress(final Context context, final boolean show, final View vContent, final View vProgress) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The fade length is the platform's short animation time, in milliseconds.
			int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

			// Visibility is set both before the fade and again in onAnimationEnd. That callback
			// also runs on cancel, so each view ends in the state this call asked for.
			vContent.setVisibility(show ? View.GONE : View.VISIBLE);
			vContent.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					vContent.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});

			vProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			vProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					vProgress.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			// Older APIs get no fade, only a visibility swap.
			vProgress.setVisibility(show ? View.VISIBLE : View.GONE);
			vContent.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	/**
	 * Works like the four-argument version, but the hidden view gets invisibility instead of GONE.
	 * Passing View.INVISIBLE keeps its layout space.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static void showProgress(final Context context, final boolean show, final View vContent, final View vProgress, final int invisibility) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

			vContent.setVisibility(show ? invisibility : View.VISIBLE);
			vContent.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
				public void onAnimationEnd(Animator animation) {
					vContent.setVisibility(show ? invisibility : View.VISIBLE);
				}
			});

			vProgress.setVisibility(show ? View.VISIBLE : invisibility);
			vProgress.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
				public void onAnimationEnd(Animator animation) {
					vProgress.setVisibility(show ? View.VISIBLE : invisibility);
				}
			});
		} else {
			vProgress.setVisibility(show ? View.VISIBLE : invisibility);
			vContent.setVisibility(show ? invisibility : View.VISIBLE);
		}
	}
}
