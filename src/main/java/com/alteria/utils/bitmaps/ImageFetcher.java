package com.alteria.utils.bitmaps;

import android.content.Context;

/**
 * Image loader for images of a fixed size in pixels. The app creates it but loads its images
 * through Volley's ImageLoader, so it keeps no state.
 */
public class ImageFetcher extends ImageWorker {

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context);
	}
}
