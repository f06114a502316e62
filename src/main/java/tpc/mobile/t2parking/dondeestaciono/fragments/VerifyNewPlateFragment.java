/*
 * Collects a plate and a label, both forced to upper case, checks that neither is empty, and after
 * a half-second delay stores them as a new Matricula. It then marks the session VALIDATED and asks
 * the hosting AuthActivity to go home. The button tap and the keyboard action on the label field
 * both lead into addPlate, so validation and the guard against saving twice sit in one place.
 * While the soft keyboard is shown the title pane shrinks, and it grows back when the keyboard
 * hides. The keyboard callbacks add ObjectAnimators whose property names "titleHeight" and
 * "titleSize" are resolved to setTitleHeight and setTitleSize. The host must be an AuthActivity,
 * because the delayed task casts getActivity() to it.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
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

import com.alteria.utils.InputUtils;
import com.alteria.utils.KeyboadUtils;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.SoftKeyboardManager;
import tpc.mobile.t2parking.dondeestaciono.utils.Utils;

/**
 * One instance handles three kinds of event: clicks on the button, the keyboard show and hide
 * animation hooks, and the editor actions of both text fields.
 */
public class VerifyNewPlateFragment extends Fragment implements View.OnClickListener,
        SoftKeyboardManager.SoftKeyboardListener, TextView.OnEditorActionListener {

    /**
     * The height of this pane and the text size of vTitle are the two properties the keyboard
     * animations change.
     */
    private RelativeLayout vPaneTitle;
    private TextView vTitle;
    private TextInputLayout vPlateInput;
    private EditText vPlate;
    private TextInputLayout vEtiquetaInput;
    private EditText vEtiqueta;
    private Button vBtnEnterPlate;

    public static VerifyNewPlateFragment newInstance() {
        VerifyNewPlateFragment fragment = new VerifyNewPlateFragment();
        return fragment;
    }

    public VerifyNewPlateFragment() {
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
        View v =  inflater.inflate(R.layout.fragment_enter_plate, container, false);
        vPaneTitle = (RelativeLayout) v.findViewById(R.id.vPaneTitle);
        vTitle = (TextView) v.findViewById(R.id.vTitle);
        ScrollView scrollView = (ScrollView) v.findViewById(R.id.vScrollView);
        TextView msg1 = (TextView) v.findViewById(R.id.vMsg1);
        vPlateInput = (TextInputLayout) v.findViewById(R.id.vPlateInput);
        vPlate = (EditText) v.findViewById(R.id.vPlate);
        vEtiquetaInput = (TextInputLayout) v.findViewById(R.id.vEtiquetaInput);
        vEtiqueta = (EditText) v.findViewById(R.id.vEtiqueta);
        ProgressBar bar = (ProgressBar) v.findViewById(R.id.vLoading);
        RelativeLayout loadingMsgPanel = (RelativeLayout) v.findViewById(R.id.vLoadingMsgPanel);
        TextView loadingMsg = (TextView) v.findViewById(R.id.vLoadingMsg);
        RelativeLayout panelBtn = (RelativeLayout) v.findViewById(R.id.vPanelBtn);
        vBtnEnterPlate = (Button) v.findViewById(R.id.vBtnEnterPlate);
        vBtnEnterPlate.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setFilters replaces the field's whole filter array rather than adding to it, so
        // upper-casing is the only filter left on each field.
        vPlate.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        vEtiqueta.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Both fields report to onEditorAction, which tells them apart by view id.
        vPlate.setOnEditorActionListener(this);
        vEtiqueta.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnEnterPlate:
                addPlate();
                break;

        }
    }

    private void addPlate() {
        // The && short-circuits, so while a save is queued validate is not called and the error
        // messages are left as they were.
        if(vBtnEnterPlate.isEnabled() && validate()) {
            // The button is disabled before the delayed save, and a disabled button stops this
            // method too, so neither a second tap nor the keyboard's done action during the 500 ms
            // wait can queue another save. It is never re-enabled here because the screen is left
            // on success.
            vBtnEnterPlate.setEnabled(false);
            // The task is posted on the button's handler, so it runs on the UI thread after 500
            // ms.
            vBtnEnterPlate.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Nothing is saved once the user has left this screen.
                    if (getActivity() == null) {
                        return;
                    }
                    // The plate is stored before the state is set to VALIDATED and before
                    // navigation starts.
                    savePlate();
                    SessionStore.setAuthState(getActivity(), AuthActivity.AuthState.VALIDATED);
                    ((AuthActivity)getActivity()).goToHome();
                }
            }, 500);
        }
    }

    private void savePlate() {
        // Both fields are read when the delayed task runs. The fields stay editable during the
        // wait, so the values saved are the ones present 500 ms after the tap, not the ones that
        // were validated.
        String value = InputUtils.getText(vPlate);
        String lbl = InputUtils.getText(vEtiqueta);
        Matricula plate = new Matricula(value, lbl, true);
        plate.save();
    }

    private boolean validate() {
        // Both fields are checked on every call, with no early return, so both errors can show at
        // once. Passing null clears an error left from an earlier attempt. For example, an empty
        // plate with the label "CASA" sets the plate error, clears the label error and returns
        // false.
        boolean ok = true;
        if(InputUtils.isEmpty(vPlate)) {
            vPlateInput.setError(getString(R.string.plate_new_msg_empty_plate));
            ok = false;
        } else {
            vPlateInput.setError(null);
        }
        if(InputUtils.isEmpty(vEtiqueta)) {
            vEtiquetaInput.setError(getString(R.string.plate_new_msg_empty_lbl));
            ok = false;
        } else {
            vEtiquetaInput.setError(null);
        }
        return ok;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both fields are passed so the keyboard is hidden whichever of them held focus.
        KeyboadUtils.hideSoftKeyboard(getActivity(), vPlate, vEtiqueta);
    }

    /**
     * Animación titulo
     */
    public ObjectAnimator colapseTitle() {
        // The height goes from 140 dp to 56 dp in 200 ms. ObjectAnimator turns "titleHeight" into
        // calls to setTitleHeight on this fragment.
        return ObjectAnimator.ofFloat(this, "titleHeight", Utils.dpToPx(140), Utils.dpToPx(56)).setDuration(200);
    }

    public ObjectAnimator expandTitle() {
        return ObjectAnimator.ofFloat(this, "titleHeight", Utils.dpToPx(56), Utils.dpToPx(140)).setDuration(200);
    }

    public ObjectAnimator colapseTextSize() {
        // Both sizes are converted to pixels here, which is why setTitleSize applies them with
        // COMPLEX_UNIT_PX.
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
        // The float frame value is truncated to whole pixels. requestLayout is needed because
        // changing the params object alone does not remeasure the pane.
        vPaneTitle.getLayoutParams().height = (int) value;
        vPaneTitle.requestLayout();
    }

    public void setTitleSize(float size) {
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public void onShowSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
        // with() adds both animators to the set the keyboard manager is building, so height and
        // text size change together.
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
        switch (v.getId()) {
            case R.id.vPlate:
                vEtiqueta.requestFocus();
                break;
            case R.id.vEtiqueta:
                addPlate();
                KeyboadUtils.hideSoftKeyboard(getActivity(), vPlate, vEtiqueta);
                break;
            default:
                KeyboadUtils.hideSoftKeyboard(getActivity(), vPlate, vEtiqueta);
        }
        return true;
    }
}
