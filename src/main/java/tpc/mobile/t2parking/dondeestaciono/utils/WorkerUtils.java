/*
 * Builds an ImageFetcher sized to the promo image width and height from resources, with fade-in
 * turned off, and returns it as an ImageWorker.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.support.v4.app.FragmentActivity;

import com.alteria.utils.bitmaps.ImageFetcher;
import com.alteria.utils.bitmaps.ImageWorker;

import tpc.mobile.t2parking.dondeestaciono.R;

public class WorkerUtils {

    public static ImageWorker getWorkerPromo(FragmentActivity act) {
        int w = act.getResources().getDimensionPixelSize(R.dimen.promo_image_width);
        int h =  act.getResources().getDimensionPixelSize(R.dimen.promo_image_height);
        ImageFetcher worker = new ImageFetcher(act, w, h);
		worker.setImageFadeIn(false);
        return worker;
    }

}
