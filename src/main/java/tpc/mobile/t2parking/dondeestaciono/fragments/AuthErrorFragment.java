/*
 * Shows the message of a failed phone verification and offers a retry that returns to number
 * entry. newInstance passes the message as a fragment argument; onCreate reads it, and it is
 * written to the text view once the activity exists. Opening the screen also resets the stored GCM
 * flags and token. Title resizing on keyboard show and hide repeats the code-entry screen's
 * animation.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.gcm.GCMPreferences;
import tpc.mobile.t2parking.dondeestaciono.utils.FragmentUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.SoftKeyboardManager;
import tpc.mobile.t2parking.dondeestaciono.utils.Utils;

public class AuthErrorFragment extends Fragment
    implements View.OnClickListener,
               SoftKeyboardManager.SoftKeyboardListener {

  public static final String TAG = "AuthErrorFragment";
  private static final String ARG_MSG = "msg";

  /**
   * The message must be passed through here: onCreate reads it from the arguments, which would be
   * null if the fragment were built with the bare constructor.
   */
  public static AuthErrorFragment newInstance(String msg) {
    AuthErrorFragment fragment = new AuthErrorFragment();
    Bundle b = new Bundle();
    b.putString(ARG_MSG, msg);
    fragment.setArguments(b);
    return fragment;
  }

  private RelativeLayout vPaneTitle;
  private TextView vTitle;
  private ScrollView vScrollView;
  private TextView vMsg1;
  private RelativeLayout vPanelBtn;
  private Button vBtnRetry;

  private String mMsg;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The message is read from the arguments rather than from a field the caller sets, so it
    // survives the fragment being recreated.
    mMsg = getArguments().getString(ARG_MSG);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_verify_error, container, false);

    vPaneTitle = (RelativeLayout) v.findViewById(R.id.vPaneTitle);
    vTitle = (TextView) v.findViewById(R.id.vTitle);
    vScrollView = (ScrollView) v.findViewById(R.id.vScrollView);
    vMsg1 = (TextView) v.findViewById(R.id.vMsg1);
    vPanelBtn = (RelativeLayout) v.findViewById(R.id.vPanelBtn);
    vBtnRetry = (Button) v.findViewById(R.id.vBtnRetry);

    vBtnRetry.setOnClickListener(this);

    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // 18sp is converted to pixels and applied in the px unit, so it is not scaled a second time.
    vMsg1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.spToPx(18));
    // The font family name comes from a string resource.
    vMsg1.setTypeface(Typeface.create(getString(R.string.roboto_light), Typeface.NORMAL));
    vMsg1.setText(mMsg);

    // Clears the send-to-server flag, sets the status to NONE and removes the token, so the next
    // attempt starts with no GCM data from this one.
    GCMPreferences.setSendTokenToServer(getActivity(), false);
    GCMPreferences.setStatus(getActivity(), GCMPreferences.GCMStatus.NONE);
    GCMPreferences.setToken(getActivity(), null);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.vBtnRetry:
        // REINIT is stored before either navigation path, so the auth state is the same whether
        // the stack is popped or a new screen is opened.
        SessionStore.setAuthState(getActivity(), AuthActivity.AuthState.REINIT);
        // If a fragment tagged TAG_VERIFY_NUM_FRAGMENT is found, the stack is popped back to it.
        // Otherwise a new number-entry screen is opened. The tag must match the one used when that
        // fragment was added.
        Fragment f = FragmentUtils.find(getActivity(), AuthActivity.TAG_VERIFY_NUM_FRAGMENT);
        if (f == null) {
          ((AuthActivity) getActivity()).goToEnterNum();
        } else {
          FragmentUtils.backToTag(getActivity(), AuthActivity.TAG_VERIFY_NUM_FRAGMENT);
        }
        break;
      default:
        break;
    }
  }

  //region Keyboard Animations

  public ObjectAnimator colapseTitle() {
    // Same animation as on the code-entry screen. The property names map by reflection to
    // setTitleHeight and setTitleSize, which must stay public. Sizes go from 140dp to 56dp and
    // from 20sp to 16sp over 200 ms.
    return ObjectAnimator.ofFloat(this,
                                  "titleHeight",
                                  Utils.dpToPx(140),
                                  Utils.dpToPx(56))
                         .setDuration(200);
  }

  public ObjectAnimator expandTitle() {
    return ObjectAnimator.ofFloat(this,
                                  "titleHeight",
                                  Utils.dpToPx(56),
                                  Utils.dpToPx(140))
                         .setDuration(200);
  }

  public ObjectAnimator colapseTextSize() {
    return ObjectAnimator.ofFloat(this,
                                  "titleSize",
                                  Utils.spToPx(20),
                                  Utils.spToPx(16))
                         .setDuration(200);
  }

  public ObjectAnimator expandTextSize() {
    return ObjectAnimator.ofFloat(this,
                                  "titleSize",
                                  Utils.spToPx(16),
                                  Utils.spToPx(20))
                         .setDuration(200);
  }

  /**
   * requestLayout applies the changed height; the float is truncated to whole pixels.
   */
  public void setTitleHeight(float value) {
    vPaneTitle.getLayoutParams().height = (int) value;
    vPaneTitle.requestLayout();
  }

  /**
   * Pixel unit, because the animated values are already in pixels.
   */
  public void setTitleSize(float size) {
    vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  @Override
  public void onShowSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
    // Collapse and expand both add their animators with with(), so height and text size change
    // together.
    animatorBuilder.with(this.colapseTitle());
    animatorBuilder.with(this.colapseTextSize());
  }

  @Override
  public void onHideSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
    animatorBuilder.with(this.expandTitle());
    animatorBuilder.with(this.expandTextSize());
  }

  //endregion

}
