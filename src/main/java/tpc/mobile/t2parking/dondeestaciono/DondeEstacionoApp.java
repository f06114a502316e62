/*
 * Application object that the rest of the app reaches through the static getInstance. onCreate
 * records the instance and starts Sugar ORM. The Volley queue and the image loader are both
 * created on first use, and the loader shares that same queue.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.orm.SugarContext;

/**
 * Application: starts Sugar ORM and holds the Volley request queue and image loader.
 */
public class DondeEstacionoApp extends Application {

	/**
	 * Null until the system runs onCreate, so getInstance must not be called before the
	 * application exists.
	 */
	private static DondeEstacionoApp sInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// Sugar records can only be read or saved after this init.
		SugarContext.init(this);
	}

	public static DondeEstacionoApp getInstance() {
		return sInstance;
	}

	/**
	 * Synchronized so that callers on different threads racing on first use still share a single
	 * queue.
	 */
	public synchronized RequestQueue getRequestQueue() {
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	/**
	 * The tag lets cancelPendingRequests drop the request later.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// With no queue created yet, nothing can be pending, so there is nothing to cancel.
		if(mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}

	public ImageLoader getImageLoader() {
		if(mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// LruCache's default size of one per entry means this cache holds the 10 most
				// recently used bitmaps, whatever their byte size.
				private final LruCache<String, Bitmap> mCache = new LruCache<>(10);

				@Override
				public Bitmap getBitmap(String url) {
					return mCache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					mCache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}
}
