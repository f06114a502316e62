/*
 * Asks for a phone number and checks locally that it has at least 9 characters. It normalises the
 * number with AppUtils.fixPhoneNumber and sends it, with the installation's device id, through
 * ApiService.validateNumber. While the request is pending, a progress bar and loading message take
 * the place of the button panel and scroll view, and the field is disabled. On success, the
 * normalised number and the VALIDATING state are stored in SessionStore and the host AuthActivity
 * opens the code step for that number. On error, the form is restored. The intro texts depend on
 * whether the stored auth state is INIT. The title pane collapses and expands with the soft
 * keyboard through reflective "titleHeight" and "titleSize" setters. Destroying the view cancels
 * pending number-validation requests.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import tpc.mobile.t2parking.dondeestaciono.DondeEstacionoApp;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateNumberResult;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Installation;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.MaterialDialogUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.SoftKeyboardManager;
import tpc.mobile.t2parking.dondeestaciono.utils.Utils;

public class VerifyNumFragment extends Fragment implements View.OnClickListener,
        SoftKeyboardManager.SoftKeyboardListener, TextView.OnEditorActionListener {

    /**
     * Tag passed to Logger for this screen's messages.
     */
    public static final String TAG = "VerifyNumFragment";

    private RelativeLayout vPaneTitle;
    private TextView vTitle;
    private ScrollView vScrollView;
    private TextView vMsg1;
    private TextView vMsg2;
    private TextView vMsg3;
    private EditText vNum;
    private Button vBtnValidate;
    private ProgressBar vLoading;
    private RelativeLayout vLoadingMsgPanel;
    private TextView vLoadingMsg;
    private RelativeLayout vPanelBtn;

    public static VerifyNumFragment newInstance() {
        VerifyNumFragment fragment = new VerifyNumFragment();
        return fragment;
    }

    public VerifyNumFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_verify_num4, container, false);
        // Every view is kept in a field because onActivityCreated and the request callbacks change
        // their visibility and text later.
        vPaneTitle = (RelativeLayout) v.findViewById(R.id.vPaneTitle);
        vTitle = (TextView) v.findViewById(R.id.vTitle);
        vScrollView = (ScrollView) v.findViewById(R.id.vScrollView);
        vNum = (EditText) v.findViewById(R.id.vNum);
        vBtnValidate = (Button) v.findViewById(R.id.vBtnValidate);
        vLoading = (ProgressBar) v.findViewById(R.id.vLoading);
        vLoadingMsgPanel = (RelativeLayout) v.findViewById(R.id.vLoadingMsgPanel);
        vLoadingMsg = (TextView) v.findViewById(R.id.vLoadingMsg);
        vPanelBtn = (RelativeLayout) v.findViewById(R.id.vPanelBtn);
        vMsg1 = (TextView) v.findViewById(R.id.vMsg1);
        vMsg2 = (TextView) v.findViewById(R.id.vMsg2);
        vMsg3 = (TextView) v.findViewById(R.id.vMsg3);
        vBtnValidate.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Here the device id is only logged, and sendNum reads it again when it sends.
        String deviceId = Installation.id(getActivity());

        Logger.v(TAG, String.format("deviceId = %s", deviceId));

        AuthActivity.AuthState authState = SessionStore.getAuthState(getActivity());
        // Any state other than INIT gets the re-initialisation texts.
        if(AuthActivity.AuthState.INIT == authState) {
            vMsg1.setText(R.string.verify_num_msg1);
            vMsg2.setText(R.string.verify_num_msg2);
            vMsg3.setText(R.string.verify_num_msg3);
        } else {
            vMsg1.setText(R.string.verify_num_reinit_msg1);
            vMsg2.setText(R.string.verify_num_reinit_msg2);
            vMsg3.setText(R.string.verify_num_reinit_msg3);
        }

        // Resets to the editable form, so a recreated view never starts in the loading layout.
        ViewUtils.gone(vLoading, vLoadingMsgPanel);
        ViewUtils.visible(vPanelBtn, vScrollView);
        vNum.setEnabled(true);
        vNum.setOnEditorActionListener(this);

        IndeterminateHorizontalProgressDrawable indeterminateDrawable = new IndeterminateHorizontalProgressDrawable(getActivity());
        // The drawable's built-in padding is turned off so the bar fills the bounds of vLoading,
        // and the bar is tinted with the accent colour.
        indeterminateDrawable.setUseIntrinsicPadding(false);
        DrawableCompat.setTint(indeterminateDrawable, getResources().getColor(R.color.colorAccent));
        vLoading.setIndeterminateDrawable(indeterminateDrawable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnValidate:
                sendNum();
                break;

        }
    }

    private void sendNum() {
        String phone = InputUtils.getText(vNum);
        String deviceId = Installation.id(getActivity());

        // The length is checked on the raw text, before normalisation. For example "612345678" has
        // 9 characters and is sent, while "61234567" opens the invalid-number dialog.
        if(phone != null && phone.length() >= 9) {

            // Declared final so the anonymous callback can use the same normalised value on
            // success.
            final String fPhone = AppUtils.fixPhoneNumber(phone);
            ViewUtils.visible(vLoading, vLoadingMsgPanel);
            // INVISIBLE keeps the button panel and scroll view in the layout while hiding them.
            // Hiding the button and disabling the field is what blocks a second send while a
            // request is out, because there is no flag for it.
            ViewUtils.invisible(vPanelBtn, vScrollView);
            vNum.setEnabled(false);
            // The callback is built with the current activity, and the result object itself is not
            // read on success.
            ApiService.validateNumber(fPhone, deviceId, new AsyncCallback<ValidateNumberResult>(getActivity()) {
                @Override
                protected void onSuccess(ValidateNumberResult result) {
                    // The phone and the VALIDATING state are saved before navigation, so they are
                    // stored whether or not the next screen reads them.
                    SessionStore.setValidatingPhone(VerifyNumFragment.this.getActivity(), fPhone);
                    SessionStore.setAuthState(VerifyNumFragment.this.getActivity(), AuthActivity.AuthState.VALIDATING);
                    ((AuthActivity) VerifyNumFragment.this.getActivity()).goToVerifingCode(fPhone);
                }

                @Override
                public void onError(String msg, MaterialDialog.ButtonCallback callback) {
                    // Runs the base error handling first, then restores the form so the user can
                    // correct the number and retry.
                    super.onError(msg, callback);
                    ViewUtils.gone(vLoading, vLoadingMsgPanel);
                    ViewUtils.visible(vPanelBtn, vScrollView);
                    vNum.setEnabled(true);
                }
            });

        } else {
            // error local de numero de telefono
            MaterialDialogUtils.showAcceptMsg(getActivity(), R.string.verify_num_error_invalid_number);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the keyboard that vNum may still own before the view goes away.
        KeyboadUtils.hideSoftKeyboard(getActivity(), vNum);
        // This cancels pending requests tagged VALIDATE_NUMBER, so a late reply does not touch
        // this view after it is destroyed. The string must match the tag the request is queued
        // with, or nothing is cancelled.
        DondeEstacionoApp.getInstance().cancelPendingRequests(ApiService.VALIDATE_NUMBER);
    }

    /**
     * Animación titulo
     */
    public ObjectAnimator colapseTitle() {
        // The height goes from 140 dp to 56 dp in 200 ms. ObjectAnimator turns "titleHeight" into
        // calls to setTitleHeight.
        return ObjectAnimator.ofFloat(this, "titleHeight", Utils.dpToPx(140), Utils.dpToPx(56)).setDuration(200);
    }

    public ObjectAnimator expandTitle() {
        return ObjectAnimator.ofFloat(this, "titleHeight", Utils.dpToPx(56), Utils.dpToPx(140)).setDuration(200);
    }

    public ObjectAnimator colapseTextSize() {
        // The text goes from 20 sp to 16 sp, converted to pixels to match the COMPLEX_UNIT_PX unit
        // used in setTitleSize.
        return ObjectAnimator.ofFloat(this, "titleSize", Utils.spToPx(20), Utils.spToPx(16)).setDuration(200);
    }

    public ObjectAnimator expandTextSize() {
        return ObjectAnimator.ofFloat(this, "titleSize", Utils.spToPx(16), Utils.spToPx(20)).setDuration(200);
    }

    /**
     * Setter para el tamaño del titulo
     * @param value
     */
    public void setTitleHeight(float value) {
        // The value is truncated to whole pixels, and requestLayout makes the new height take
        // effect.
        vPaneTitle.getLayoutParams().height = (int) value;
        vPaneTitle.requestLayout();
    }

    public void setTitleSize(float size) {
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void onShowSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
        // Both animators join the same set, so the pane and its text shrink together.
        animatorBuilder.with(colapseTitle());
        animatorBuilder.with(colapseTextSize());
    }

    @Override
    public void onHideSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
        animatorBuilder.with(expandTitle());
        animatorBuilder.with(expandTextSize());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // hide keyboard
        KeyboadUtils.hideSoftKeyboard(getActivity(), vNum);
        sendNum();
        return true;
    }
}
