/*
 * Shows the confirmation screen after a phone number is verified, filling its second message with
 * the app name. The Next button checks the stored Matricula records: when there are none it goes
 * to adding a plate, otherwise it goes home. Title height and text size collapse and expand with
 * the soft keyboard through ObjectAnimators that call setTitleHeight and setTitleSize by property
 * name.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.SoftKeyboardManager;
import tpc.mobile.t2parking.dondeestaciono.utils.Utils;

public class VerifyCodeSuccessfulFragment extends Fragment implements View.OnClickListener, SoftKeyboardManager.SoftKeyboardListener {

    private RelativeLayout vPaneTitle;
    private TextView vTitle;
    private TextView vMsg2;

    /**
     * Takes no arguments, so the screen depends only on resources and stored data.
     */
    public static VerifyCodeSuccessfulFragment newInstance() {
        VerifyCodeSuccessfulFragment fragment = new VerifyCodeSuccessfulFragment();
        return fragment;
    }

    public VerifyCodeSuccessfulFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verify_code_successful, container, false);

        vPaneTitle = (RelativeLayout) v.findViewById(R.id.vPaneTitle);
        vTitle = (TextView) v.findViewById(R.id.vTitle);

        ScrollView scrollView = (ScrollView) v.findViewById(R.id.vScrollView);
        TextView msg1 = (TextView) v.findViewById(R.id.vMsg1);
        vMsg2 = (TextView) v.findViewById(R.id.vMsg2);

        RelativeLayout panelBtn = (RelativeLayout) v.findViewById(R.id.vPanelBtn);
        Button vBtnNext = (Button) v.findViewById(R.id.vBtnNext);
        vBtnNext.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The app name is substituted into the placeholder in the verify_code_successful_msg2
        // format string.
        vMsg2.setText(String.format(getString(R.string.verify_code_successful_msg2), getString(R.string.app_name)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnNext:
                // Loads all stored Matricula records; a null or empty result leads to
                // goToNewPlate, and any other result leads to goToHome.
                List<Matricula> matriculas = Matricula.listAll(Matricula.class);
                if(matriculas == null || matriculas.isEmpty()) {
                    ((AuthActivity)getActivity()).goToNewPlate();
                } else {
                    ((AuthActivity)getActivity()).goToHome();
                }
                break;
            default:
                break;
        }
    }

    /**
     * ObjectAnimator resolves "titleHeight" to setTitleHeight by reflection, so the setter name
     * must match; height goes from 140dp to 56dp in 200 ms.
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
     * Resolves "titleSize" to setTitleSize, shrinking from 20sp to 16sp, both converted to pixels.
     */
    public ObjectAnimator colapseTextSize() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "titleSize", Utils.spToPx(20), Utils.spToPx(16));
        objectAnimator.setDuration(200);
        return objectAnimator;
    }

    /**
     * Reverses colapseTextSize, from 16sp back to 20sp.
     */
    public ObjectAnimator expandTextSize() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "titleSize", Utils.spToPx(16), Utils.spToPx(20));
        objectAnimator.setDuration(200);
        return objectAnimator;
    }


    public void setTitleHeight(float value) {
        // The float height is truncated to whole pixels, and requestLayout applies it.
        vPaneTitle.getLayoutParams().height = (int)value;
        vPaneTitle.requestLayout();
    }

    public void setTitleSize(float size) {
        // Sizes arrive in pixels from spToPx, hence COMPLEX_UNIT_PX.
        vTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }


    @Override
    public void onShowSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
        // Collapse animations join the builder so they play together with the keyboard's
        // animation.
        animatorBuilder.with(colapseTitle());
        animatorBuilder.with(colapseTextSize());
    }

    @Override
    public void onHideSoftKeyboard(AnimatorSet.Builder animatorBuilder) {
        // Expand animations join the builder in the same way when the keyboard hides.
        animatorBuilder.with(expandTitle());
        animatorBuilder.with(expandTextSize());
    }
}
