/*
 * Waits for a verification code to arrive as a local broadcast, sends it to the server for
 * validation, and on success starts GCM registration before moving on to the success screen.
 * onActivityCreated builds the broadcast receiver and arms a timer that switches to manual entry
 * after 30 seconds. onResume registers the receiver, and onPause, onCodeReceived, the enter-code
 * button and onDestroyView unregister it. A received code cancels the timer and goes to sendCode,
 * whose callback records the auth state in SessionStore and then either routes through
 * AuthActivity or shows an error with a retry button. The title's height and text size animate
 * through setTitleHeight and setTitleSize when the soft keyboard shows or hides.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alteria.utils.ViewUtils;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;
import tpc.mobile.t2parking.dondeestaciono.AuthActivity.AuthState;
import tpc.mobile.t2parking.dondeestaciono.DondeEstacionoApp;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateCodeResult;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.FragmentUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Installation;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.SoftKeyboardManager;
import tpc.mobile.t2parking.dondeestaciono.utils.Utils;

public class VerifingCodeFragment extends GCMFragment implements View.OnClickListener, SoftKeyboardManager.SoftKeyboardListener {

    /**
     * Used as the log tag when onActivityCreated logs the device id.
     */
    public static final String TAG = "AuthEnterCodeFragment";
    /**
     * Seconds to wait for the code before the timer moves to manual entry; it is multiplied by
     * 1000 for postDelayed, so 30 becomes 30000 ms.
     */
    public static final int DELAY_WAITING_CODE_SECONDS = 30;
    /**
     * Bundle key under which newInstance stores the phone number that onCreate reads back.
     */
    private static final String ARG_PHONE = "phone";

    private RelativeLayout vPaneTitle;
    private TextView vTitle;
    private TextView vMsg1;
    private TextView vMsg2;
    private TextView vMsg3;
    private ProgressBar vLoading;
    private ScrollView vScrollView;
    private RelativeLayout vPanelBtn;
    private Button vBtnRetry;
    private Button vBtnEnterCode;
    private RelativeLayout vLoadingMsgPanel;

    /**
     * Phone number being verified; it is sent with the PIN and saved to SessionStore once
     * validation succeeds.
     */
    private String mPhone;
    private IntentFilter mFilterSMSVerification;
    private BroadcastReceiver mReceiverSMSVerification;

    /**
     * Handler and runnable for the manual-entry timeout are kept as fields so
     * cancelTimerEnterCodeManualy can remove the pending callback.
     */
    private Handler mHandlerCode;
    private Runnable mRunnableCode;

    /**
     * The phone number travels in the fragment arguments rather than a field, so it is still there
     * when the fragment is recreated from its empty constructor.
     */
    public static VerifingCodeFragment newInstance(String phone) {
        VerifingCodeFragment fragment = new VerifingCodeFragment();
        Bundle b = new Bundle();
        b.putString(ARG_PHONE, phone);
        fragment.setArguments(b);
        return fragment;
    }

    public VerifingCodeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when no arguments were set, so this line throws unless the
        // fragment was built through newInstance.
        mPhone = getArguments().getString(ARG_PHONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_validating_number, container, false);

        vPaneTitle = (RelativeLayout) v.findViewById(R.id.vPaneTitle);
        vTitle = (TextView) v.findViewById(R.id.vTitle);

        vScrollView = (ScrollView) v.findViewById(R.id.vScrollView);
        vMsg1 = (TextView) v.findViewById(R.id.vMsg1);
        vMsg2 = (TextView) v.findViewById(R.id.vMsg2);
        vMsg3 = (TextView) v.findViewById(R.id.vMsg3);
        vLoading = (ProgressBar) v.findViewById(R.id.vLoading);
        vLoadingMsgPanel = (RelativeLayout) v.findViewById(R.id.vLoadingMsgPanel);

        vPanelBtn = (RelativeLayout) v.findViewById(R.id.vPanelBtn);
        vBtnRetry = (Button) v.findViewById(R.id.vBtnRetry);
        vBtnEnterCode = (Button) v.findViewById(R.id.vBtnEnterCode);
        vBtnEnterCode.setOnClickListener(this);
        vBtnRetry.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String deviceId = Installation.id(getActivity());
        Logger.v(TAG, String.format("deviceId = %s", deviceId));


        final IndeterminateHorizontalProgressDrawable indeterminateDrawable = new IndeterminateHorizontalProgressDrawable(getActivity());
        indeterminateDrawable.setUseIntrinsicPadding(false);

        DrawableCompat.setTint(indeterminateDrawable, getResources().getColor(R.color.colorAccent));
        vLoading.setIndeterminateDrawable(indeterminateDrawable);

        // Net effect of these three calls: the progress bar and scroll view are visible, while the
        // button panel, third message and loading message panel start hidden.
        ViewUtils.gone(vLoading);
        ViewUtils.visible(vLoading, vScrollView);
        ViewUtils.gone(vPanelBtn,vMsg3, vLoadingMsgPanel);


        mFilterSMSVerification = new IntentFilter(Consts.IntentAction.AUTH_VERIFICATION_CODE);
        // Reads the code extra from an AUTH_VERIFICATION_CODE broadcast; it receives only between
        // onResume and the next unregister call.
        mReceiverSMSVerification = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra(Consts.Extras.code);
                onCodeReceived(code);
            }
        };

        // Fall back to manual code entry if no SMS arrives in time
        mRunnableCode = new Runnable() {
            @Override
            public void run() {
                // Records CODE_RECEIVED in SessionStore before AuthActivity switches to manual
                // entry.
                SessionStore.setAuthState(getActivity(), AuthState.CODE_RECEIVED);
                ((AuthActivity)getActivity()).goToVerifyCodeManually();
            }
        };
        mHandlerCode = new Handler();
        // The countdown starts once per onActivityCreated; onCodeReceived and onDestroyView cancel
        // it.
        mHandlerCode.postDelayed(mRunnableCode, DELAY_WAITING_CODE_SECONDS * 1000);
    }

    /**
     * Unregistering first stops a later broadcast from starting a second validation, and
     * cancelling the timer keeps the manual screen from opening while the request is in flight.
     */
    private void onCodeReceived(String code) {
        unRegisterReceiverIfNeeded();
        cancelTimerEnterCodeManualy();
        sendCode(code);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so broadcasts sent while the fragment is paused
        // are not delivered here.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiverSMSVerification, mFilterSMSVerification);
    }

    @Override
    public void onPause() {
        super.onPause();
        unRegisterReceiverIfNeeded();
    }

    private void cancelTimerEnterCodeManualy() {
        // Does nothing if the timer fields were never set.
        if(mHandlerCode != null && mRunnableCode != null) {
            mHandlerCode.removeCallbacks(mRunnableCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry sets REINIT, then pops the back stack to the number-entry fragment if it is
            // still there, or asks AuthActivity to show it again otherwise.
            case R.id.vBtnRetry:
                SessionStore.setAuthState(getActivity(), AuthState.REINIT);
                Fragment f = FragmentUtils.find(getActivity(), AuthActivity.TAG_VERIFY_NUM_FRAGMENT);
                if(f == null) {
                    ((AuthActivity)getActivity()).goToEnterNum();
                } else {
                    FragmentUtils.backToTag(getActivity(), AuthActivity.TAG_VERIFY_NUM_FRAGMENT);
                }
                break;
            // Stops listening for the code before switching to manual entry; the timer is not
            // cancelled here, only in onDestroyView.
            case R.id.vBtnEnterCode:
                unRegisterReceiverIfNeeded();
                ((AuthActivity)getActivity()).goToVerifyCodeManually();
                break;
            default:
                break;
        }
    }

    private void sendCode(String code) {
        String deviceId = Installation.id(getActivity());
        // Integer.valueOf throws NumberFormatException for a null or non-numeric code such as
        // "12a4", and a code like "0123" becomes 123, dropping its leading zero.
        int pin =  Integer.valueOf(code);
        // onDestroyView cancels pending requests under ApiService.VALIDATE_PIN, so this callback
        // does not fire if the view is destroyed first.
        ApiService.validatePin(mPhone, deviceId, pin, new AsyncCallback<ValidateCodeResult>(getActivity()) {

            @Override
            protected void onSuccess(ValidateCodeResult result) {
                // On success, sets the state to VALIDATED, stores the phone as current and
                // validated, clears the validating phone and then registers with GCM; navigation
                // waits for onGCMRegisterSuccess or onGCMRegisterFail.
                if(result.result.validationSuccessful) {
                    SessionStore.setAuthState(getActivity(), AuthState.VALIDATED );
                    SessionStore.setPhone(getActivity(), mPhone);
                    SessionStore.setPhoneValidated(getActivity(), mPhone);
                    SessionStore.setValidatingPhone(getActivity(), null);

                    doGCMRegistration();
                } else {
                    // A rejected PIN shows the local expired-PIN text when pinExpiro is set, and
                    // otherwise the server's mensaje.
                    if(result.result.pinExpiro) {
                        showError(getString(R.string.auth_verifing_pin_exipred));
                    } else {
                        showError(result.result.mensaje);
                    }
                }
            }

            @Override
            public void onError(String msg, MaterialDialog.ButtonCallback callback) {
                // A failed request records VALIDATE_ERROR and hands the message to AuthActivity's
                // error screen.
                SessionStore.setAuthState(getActivity(), AuthState.VALIDATE_ERROR);
                ((AuthActivity)getActivity()).goToAuthError(msg);
            }
        });
    }

    @Override
    protected void onGCMRegisterFail() {
        super.onGCMRegisterFail();
        // The superclass runs first, then AuthActivity shows the GCM error string; the VALIDATED
        // state saved earlier stays in SessionStore.
        String msg = getString(R.string.auth_verify_error_msg_gcm);
        ((AuthActivity)getActivity()).goToAuthError(msg);
    }

    @Override
    protected void onGCMRegisterSuccess() {
        super.onGCMRegisterSuccess();
        ((AuthActivity)getActivity()).goToVerifyCodeSuccessful();

    }

    /**
     * Turns the waiting layout into an error screen: it stores VALIDATE_ERROR, shows the error
     * title, shows the message at 18sp in light Roboto, hides the progress and enter-code controls
     * and shows the retry button.
     */
    private void showError(String msg) {
        SessionStore.setAuthState(getActivity(), AuthState.VALIDATE_ERROR);

        vTitle.setText(R.string.auth_verifing_error_title);
        vMsg1.setText(msg);
        vMsg1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.spToPx(18));
        vMsg1.setTypeface(Typeface.create(getString(R.string.roboto_light), Typeface.NORMAL));

        ViewUtils.gone(vLoading, vLoadingMsgPanel, vMsg2, vMsg3, vBtnEnterCode);
        ViewUtils.visible(vPanelBtn, vBtnRetry, vScrollView, vMsg1);
    }

    private void showEnabledEntryManually() {
        ViewUtils.visible(vPanelBtn, vBtnEnterCode);
    }

    @Override
    public void onDestroyView() {
        // Stops listening, turns a remaining VALIDATE_ERROR into REINIT, cancels any validation
        // request in flight and cancels the manual-entry timer.
        super.onDestroyView();
        unRegisterReceiverIfNeeded();
        AuthState authState = SessionStore.getAuthState(getActivity());
        switch (authState) {
            case VALIDATE_ERROR:
                SessionStore.setAuthState(getActivity(), AuthState.REINIT);
                break;
        }
        DondeEstacionoApp.getInstance().cancelPendingRequests(ApiService.VALIDATE_PIN);
        cancelTimerEnterCodeManualy();
    }

    /**
     * Reached from onPause, onCodeReceived, the enter-code button and onDestroyView, so it can run
     * after the receiver is already unregistered.
     */
    private void unRegisterReceiverIfNeeded() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverSMSVerification);
    }

    /**
     * ObjectAnimator finds setTitleHeight by reflection from the property name "titleHeight", so
     * renaming that setter breaks the animation; it runs from 140dp to 56dp over 200 ms.
     */
    public ObjectAnimator colapseTitle() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "titleHeight", Utils.dpToPx(140), Utils.dpToPx(56));
        objectAnimator.setDuration(200);
        return objectAnimator;
    }

    /**
     * Reverses colapseTitle, from 56dp back to 140dp.
     */
    public ObjectAnimator expandTitle() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "titleHeight", Utils.dpToPx(56), Utils.dpToPx(140));
        objectAnimator.setDuration(200);
        return objectAnimator;
    }

    /**
     * Drives setTitleSize through the property name "titleSize", from 20sp to 16sp converted to
     * pixels.
     */
    public ObjectAnimator colapseTextSize() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "titleSize", Utils.spToPx(20), Utils.spToPx(16));
        objectAnimator.setDuration(200);
        return objectAnimator;
    }

    public ObjectAnimator expandTextSize() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "titleSize", Utils.spToPx(16), Utils.spToPx(20));
        objectAnimator.setDuration(200);
        return objectAnimator;
    }


    public void setTitleHeight(float value) {
        // The animated float is truncated to whole pixels, and requestLayout makes the new height
        // take effect.
        vPaneTitle.getLayoutParams().height = (int)value;
        vPaneTitle.requestLayout();
    }

    public void setTitleSize(float size) {
        // Values already come in pixels from spToPx, so the unit is COMPLEX_UNIT_PX.
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }


    @Override
    public void onShowSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
        // Adding to the builder makes the collapse play alongside the animation the builder was
        // created for.
        animatorBuilder.with(colapseTitle());
        animatorBuilder.with(colapseTextSize());
    }

    @Override
    public void onHideSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
        animatorBuilder.with(expandTitle());
        animatorBuilder.with(expandTextSize());
    }
}
