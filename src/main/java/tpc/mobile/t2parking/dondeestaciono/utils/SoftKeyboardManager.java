/*
 * Detects the soft keyboard by comparing the window's visible display frame with the root view's
 * full height on each global layout pass. While the keyboard is open it slides the root view up by
 * the toolbar's height, and it slides it back down when the keyboard closes. One layout listener,
 * attached in the constructor, remembers the last visible height seen in each state so that it
 * reacts only to changes. Each slide detaches the listener for the animation and reattaches it
 * afterwards. If the fragment returned by FragmentUtils.peekFragment implements
 * SoftKeyboardListener, it can add its own animators to the same set.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardManager {

    /**
     * Duration of both slide animations, in milliseconds.
     */
    public static final long ANIM_TOOLBAR_HIDE = 200;

    /**
     * The builder comes from set.play on the slide animator, so animators added with builder.with
     * run alongside the slide. onShowSoftKeyboard is called as the toolbar hides, and
     * onHideSoftKeyboard as it returns.
     */
    public interface SoftKeyboardListener {
        void onHideSoftKeyboard(AnimatorSet.Builder builder);
        void onShowSoftKeyboard(AnimatorSet.Builder builder);
    }

    private ActionBarActivity mActivity;
    private View mRootView;
    private View mToolbar;

    /**
     * Threshold in pixels: 50dp, plus 48dp on Lollipop and later. For example, at density 2.0 it
     * is 100px, or 196px on Lollipop. A height difference above it is taken as the keyboard being
     * open.
     */
    private float maxDiff;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            System.out.println("");

            Rect r = new Rect();
            mRootView.getWindowVisibleDisplayFrame(r);
            int rHeight = (r.bottom - r.top);

            // Hidden height is the full root view height minus the visible frame height. For
            // example, 1920 - 1100 = 820, which exceeds the threshold and counts as keyboard open.
            int heightDiff = mRootView.getRootView().getHeight() - rHeight;

            // Each state clears the other state's remembered height. onShowKeyboard then fires
            // only on the first open layout or when the open visible height changes, not on every
            // layout pass.
            if (heightDiff > maxDiff) { // if more than this height then it would be a keyboard
                mOriginalHeight = -1;
                if (mNewHeight == -1){
                    mNewHeight = rHeight;
                    onShowKeyboard();
                }else{
                    if(mNewHeight != rHeight){
                        onShowKeyboard();
                    }
                }

            } else {
                // Mirror of the open branch: onHideKeyboard fires on the first closed layout or
                // when the closed visible height changes.
                mNewHeight = -1;
                if (mOriginalHeight == -1){
                    mOriginalHeight = rHeight;
                    onHideKeyboard();
                }else{
                    if(mOriginalHeight != rHeight){
                        onHideKeyboard();
                    }
                }
            }
        }
    };

    private boolean keyboardListenersAttached = false;
    /**
     * A value of -1 means no visible height has been recorded yet for that state.
     */
    private int mNewHeight = -1;
    private int mOriginalHeight = -1;

    public SoftKeyboardManager(ActionBarActivity activity, View rootView, View toolbar) {
        mActivity = activity;
        mRootView = rootView;
        mToolbar = toolbar;

        Resources res = activity.getResources();
        // Converts 50dp to pixels for this display's density.
        maxDiff = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, res.getDisplayMetrics());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            float buttonBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    48, res.getDisplayMetrics());

            maxDiff += buttonBarHeight;
        }

        attachKeyboardListeners();
    }

    protected void onShowKeyboard() {
        System.out.println("onShowKeyboard");
        hideToolbar();
    }

    public void onHideKeyboard() {
        System.out.println("onHideKeyboard");
        showToolbar();
    }

    /**
     * The flag keeps repeated calls from registering the same listener twice.
     */
    public void attachKeyboardListeners() {
        if (!keyboardListenersAttached) {
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
            keyboardListenersAttached = true;
        }
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16. The flag is cleared whether or not a
     * listener was registered.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void detachKeyboardListeners() {
        if (keyboardListenersAttached) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }

        keyboardListenersAttached = false;
    }

    private void showToolbar() {

        // A negative y means hideToolbar has already slid the view up. Otherwise there is nothing
        // to undo.
        if (mRootView.getY() < 0) {

            detachKeyboardListeners();

            mRootView.animate().cancel();
            // Restores the height to the visible height that the listener stored just before
            // calling onHideKeyboard.
            mRootView.getLayoutParams().height = mOriginalHeight;
            mRootView.requestLayout();

            // The hardware layer lasts only for the animation and is reset to none in
            // onAnimationEnd.
            mRootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            ObjectAnimator y = ObjectAnimator.ofFloat(mRootView, "y", 0f).setDuration(ANIM_TOOLBAR_HIDE);

            mActivity.getSupportFragmentManager();
            Fragment f = FragmentUtils.peekFragment(mActivity);

            AnimatorSet set = new AnimatorSet();
            AnimatorSet.Builder builder = set.play(y);

            if (SoftKeyboardListener.class.isInstance(f)) {
                ((SoftKeyboardListener) f).onHideSoftKeyboard(builder);
            }

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRootView.setLayerType(View.LAYER_TYPE_NONE, null);

                    // The reattachment is posted to the UI thread's queue, so it runs after the
                    // animator callback returns rather than inside it.
                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    attachKeyboardListeners();
                                }
                            });
                        }
                    });
                }
            });


            set.playTogether(y);

            set.start();
        }
    }

    private void hideToolbar() {
        int toolbarHeight = mToolbar.getHeight();

        // Only acts if the view is not already slid up, so a repeated onShowKeyboard while it is
        // up does nothing.
        if(mRootView.getY() >= 0) {
            // Detached here, as in showToolbar, so it is only detached when the animation below
            // reattaches it.
            detachKeyboardListeners();

            mRootView.animate().cancel();
            // Makes the view taller by the toolbar height, which it then moves up. For example,
            // visible height 1100 and toolbar 112 give height 1212 and y = -112.
            mRootView.getLayoutParams().height = mNewHeight+toolbarHeight;
            mRootView.requestLayout();

            mRootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            ObjectAnimator y = ObjectAnimator.ofFloat(mRootView, "y", -toolbarHeight).setDuration(ANIM_TOOLBAR_HIDE);

            mActivity.getSupportFragmentManager();
            Fragment f = FragmentUtils.peekFragment(mActivity);

            AnimatorSet set = new AnimatorSet();
            AnimatorSet.Builder builder = set.play(y);

            if (SoftKeyboardListener.class.isInstance(f)) {
                ((SoftKeyboardListener) f).onShowSoftKeyboard(builder);
            }

            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mRootView.setLayerType(View.LAYER_TYPE_NONE, null);

                    mRootView.post(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    attachKeyboardListeners();
                                }
                            });
                        }
                    });
                }
            });


            set.playTogether(y);

            set.start();

        }
    }

}
