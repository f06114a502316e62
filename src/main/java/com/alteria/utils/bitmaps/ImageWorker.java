package com.alteria.utils.bitmaps;

import android.content.Context;

/**
 * Base of the image loaders; holds the display options.
 */
public abstract class ImageWorker {

	protected Context mContext;
	protected boolean mFadeInBitmap = true;

	protected ImageWorker(Context context) {
		mContext = context;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}
}
