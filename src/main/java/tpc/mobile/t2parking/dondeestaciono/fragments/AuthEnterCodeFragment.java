/*
 * Drives the PIN step of phone verification. sendCode posts the typed number to
 * ApiService.validatePin, together with the phone stored as the validating phone and the
 * installation's device id. While the request runs, the form is hidden and the field disabled. A
 * rejected PIN or a service failure goes straight to the error screen through AuthActivity. A
 * valid PIN moves the phone from validating to validated and starts GCM registration, whose
 * callbacks choose between the success and error screens. When the soft keyboard shows or hides,
 * the title pane and its text animate between a tall and a compact size.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alteria.utils.InputUtils;
import com.alteria.utils.KeyboadUtils;
import com.alteria.utils.ViewUtils;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateCodeResult;
import tpc.mobile.t2parking.dondeestaciono.utils.Installation;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.MaterialDialogUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.SoftKeyboardManager;
import tpc.mobile.t2parking.dondeestaciono.utils.Utils;

public class AuthEnterCodeFragment extends GCMFragment
    implements View.OnClickListener,
               SoftKeyboardManager.SoftKeyboardListener,
               TextView.OnEditorActionListener {

  public static final String TAG = "AuthEnterCodeFragment";

  /**
   * Takes no arguments; everything the fragment needs is read from SessionStore and Installation
   * at the moment the code is sent.
   */
  public static AuthEnterCodeFragment newInstance() {
    AuthEnterCodeFragment fragment = new AuthEnterCodeFragment();
    return fragment;
    }

  private RelativeLayout vPaneTitle;
  private TextView vTitle;
  private ScrollView vScrollView;
  private EditText vCode;
  private ProgressBar vLoading;
  private RelativeLayout vLoadingMsgPanel;
  private TextView vLoadingMsg;
  private RelativeLayout vPanelBtn;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // Only views that are later toggled or animated are kept in fields; labels and buttons stay
    // local because only their click listeners are needed.
    View v = inflater.inflate(R.layout.fragment_auth_enter_code, container, false);

    vPaneTitle = (RelativeLayout) v.findViewById(R.id.vPaneTitle);
    vTitle = (TextView) v.findViewById(R.id.vTitle);
    vScrollView = (ScrollView) v.findViewById(R.id.vScrollView);
    TextView vMsg1 = (TextView) v.findViewById(R.id.vMsg1);
    TextView vCodeLbl = (TextView) v.findViewById(R.id.vCodeLbl);
    vCode = (EditText) v.findViewById(R.id.vCode);
    TextView vMsg2 = (TextView) v.findViewById(R.id.vMsg2);
    vLoading = (ProgressBar) v.findViewById(R.id.vLoading);
    vLoadingMsgPanel = (RelativeLayout) v.findViewById(R.id.vLoadingMsgPanel);
    vLoadingMsg = (TextView) v.findViewById(R.id.vLoadingMsg);
    vPanelBtn = (RelativeLayout) v.findViewById(R.id.vPanelBtn);
    Button vBtnValidate = (Button) v.findViewById(R.id.vBtnValidate);
    Button vBtnFixPhone = (Button) v.findViewById(R.id.vBtnFixPhone);

    vBtnValidate.setOnClickListener(this);
    vBtnFixPhone.setOnClickListener(this);

    return v;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    String deviceId = Installation.id(getActivity());
    Logger.v(TAG, String.format("deviceId = %s", deviceId));

    // Puts the screen in its input state each time the activity is created: progress hidden,
    // button panel and form shown, field enabled. sendCode reverses these while a request is
    // pending.
    ViewUtils.gone(vLoading, vLoadingMsgPanel);
    ViewUtils.visible(vPanelBtn, vScrollView);
    vCode.setEnabled(true);
    // Sends the keyboard's action key to onEditorAction, which submits the code.
    vCode.setOnEditorActionListener(this);

    // The progress bar gets a horizontal indeterminate drawable drawn without its intrinsic
    // padding and tinted with the accent colour.
    IndeterminateHorizontalProgressDrawable indeterminateDrawable = new IndeterminateHorizontalProgressDrawable(getActivity());
    indeterminateDrawable.setUseIntrinsicPadding(false);
    DrawableCompat.setTint(indeterminateDrawable,
                           getResources().getColor(R.color.colorAccent));
    vLoading.setIndeterminateDrawable(indeterminateDrawable);

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.vBtnValidate:
        sendCode();
        break;
      case R.id.vBtnFixPhone:
        // Stores REINIT as the auth state before the activity switches to the number-entry screen.
        SessionStore.setAuthState(getActivity(), AuthActivity.AuthState.REINIT);
        ((AuthActivity) getActivity()).goToEnterNum();
        break;
      default:
        break;
    }
  }

  private void sendCode() {
    // An empty field only shows a dialog; no request is made and the form stays enabled.
    if (InputUtils.isEmpty(vCode)) {

      MaterialDialogUtils.showAcceptMsg(getActivity(), R.string.verify_code_msg_empty);

    } else {

      // The phone is taken from the value saved as being validated, not from this screen. It is
      // final so the callback can store it on success.
      final String phone = SessionStore.getValidatingPhone(getActivity());
      String deviceId = Installation.id(getActivity());
      int pin = InputUtils.getInt(vCode);

      // The form is hidden and the field disabled before the call, so it cannot be edited or
      // pressed while the request is pending.
      ViewUtils.visible(vLoading, vLoadingMsgPanel);
      ViewUtils.invisible(vPanelBtn, vScrollView);
      vCode.setEnabled(false);
      ApiService.validatePin(phone, deviceId, pin, new AsyncCallback<ValidateCodeResult>(getActivity()) {
        @Override
        protected void onSuccess(ValidateCodeResult result) {
          // Order on success: state VALIDATED, phone saved as current and as validated, pending
          // validating phone cleared, and only then GCM registration. The GCM callbacks below
          // finish the flow.
          if (result.result.validationSuccessful) {
            // Me di cuenta de la validacion correcta
            SessionStore.setAuthState(AuthEnterCodeFragment.this.getActivity(), AuthActivity.AuthState.VALIDATED);
            SessionStore.setPhone(AuthEnterCodeFragment.this.getActivity(), phone);
            SessionStore.setPhoneValidated(AuthEnterCodeFragment.this.getActivity(), phone);
            SessionStore.setValidatingPhone(AuthEnterCodeFragment.this.getActivity(), null);

            AuthEnterCodeFragment.this.doGCMRegistration();

          } else {
            // Me di cuenta que el validation fallo
            if (result.result.pinExpiro) {
              // An expired PIN gets a local message; any other rejection shows the server's
              // mensaje text as it is.
              this.showError(AuthEnterCodeFragment.this.getString(R.string.auth_verifing_pin_exipred));
            } else {
              this.showError(result.result.mensaje);
            }
          }
        }
        // Service failures take the same error path as a rejected PIN; the callback argument is
        // not used.
        @Override
        public void onError(String msg, MaterialDialog.ButtonCallback callback) {
          // El servicio fallo
          this.showError(msg);
        }
        // Shared by both failure paths: stores VALIDATE_ERROR and lets AuthActivity show the error
        // screen with msg.
        private void showError(String msg) {
          SessionStore.setAuthState(AuthEnterCodeFragment.this.getActivity(), AuthActivity.AuthState.VALIDATE_ERROR);
          ((AuthActivity) AuthEnterCodeFragment.this.getActivity()).goToAuthError(msg);
        }
      });

    }
  }

  @Override
  public void onDestroyView() {
    // Esconde el teclado al salir de este fragment
    super.onDestroyView();
    // Hides the keyboard after super so it does not stay open once this screen is gone.
    KeyboadUtils.hideSoftKeyboard(getActivity(), vCode);
  }

  //region Keyboard Animations

  public ObjectAnimator colapseTitle() {
    // ObjectAnimator finds setTitleHeight by reflection from the property name titleHeight, so
    // that setter must stay public and keep its name. Heights are dp converted to px: 140dp
    // shrinks to 56dp over 200 ms.
    return ObjectAnimator.ofFloat(this,
                                  "titleHeight",
                                  Utils.dpToPx(140),
                                  Utils.dpToPx(56))
                         .setDuration(200);
  }

  public ObjectAnimator expandTitle() {
    // Reverse of colapseTitle, 56dp back to 140dp with the same 200 ms duration, so collapse and
    // expand take the same time.
    return ObjectAnimator.ofFloat(this,
                                  "titleHeight",
                                  Utils.dpToPx(56),
                                  Utils.dpToPx(140))
                         .setDuration(200);
  }

  public ObjectAnimator colapseTextSize() {
    // Drives setTitleSize from 20sp down to 16sp, both already converted to pixels.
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
   * The cast truncates the animated float to whole pixels; requestLayout is needed for the new
   * height to take effect.
   */
  public void setTitleHeight(float value) {
    vPaneTitle.getLayoutParams().height = (int) value;
    vPaneTitle.requestLayout();
  }

  public void setTitleSize(float size) {
    // The unit is pixels because the animator values were converted with spToPx; passing them as
    // sp would scale them twice.
    vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
  }

  @Override
  public void onShowSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
    // Both animators are added with with(), so height and text size run at the same time as the
    // builder's anchor animation.
    animatorBuilder.with(this.colapseTitle());
    animatorBuilder.with(this.colapseTextSize());
  }

  @Override
  public void onHideSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
    animatorBuilder.with(this.expandTitle());
    animatorBuilder.with(this.expandTextSize());
  }

  //endregion

  //region TextView.OnEditorActionListener

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Any editor action, whatever its id, closes the keyboard and submits; returning true marks
    // the action as handled.
    KeyboadUtils.hideSoftKeyboard(getActivity(), vCode);
    sendCode();
    return true;
  }

  //endregion

  //region GCM callbacks

  @Override
  protected void onGCMRegisterFail() {
    // A registration failure still ends on the error screen, with a GCM-specific message instead
    // of a validation one. The auth state is not changed here.
    super.onGCMRegisterFail();
    String msg = getString(R.string.auth_verify_error_msg_gcm);
    ((AuthActivity) getActivity()).goToAuthError(msg);
  }

  @Override
  protected void onGCMRegisterSuccess() {
    // The flow reaches the success screen only after GCM registration succeeds.
    super.onGCMRegisterSuccess();
    ((AuthActivity) getActivity()).goToVerifyCodeSuccessful();
  }

  //endregion

}
