package com.alteria.utils.bitmaps;

import android.content.Context;

/**
 * Base of the image loaders. The app only sets the fade-in option, which nothing loads with.
 */
public abstract class ImageWorker {

	protected ImageWorker(Context context) {
	}

	public void setImageFadeIn(boolean fadeIn) {
	}
}
