package com.alteria.utils.bitmaps;

import android.content.Context;

/**
 * Image loader for images of a fixed size in pixels.
 */
public class ImageFetcher extends ImageWorker {

	protected int mImageWidth;
	protected int mImageHeight;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context);
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}
}
