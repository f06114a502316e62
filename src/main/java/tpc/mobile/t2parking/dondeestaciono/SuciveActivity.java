/*
 * Runs a SUCIVE query in two steps inside one activity. First a form fragment lets the user pick a
 * stored plate and type a padron; then a result fragment sends the plate, the padron and the
 * session phone to the server. The form checks only that the padron is filled in, then hands the
 * three values to goToSuciveResult, which replaces the form and records a named back stack entry.
 * The result fragment starts the request as soon as its activity is created. It then either shows
 * the returned message, or shows a dialog and goes back to the form.
 */
package tpc.mobile.t2parking.dondeestaciono;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alteria.utils.InputUtils;
import com.alteria.utils.KeyboadUtils;
import com.alteria.utils.ToastUtils;
import com.alteria.utils.ViewUtils;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.adapters.PlateSpinnerAdapter;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SuciveConsultarPatenteAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SuciveConsultarPatenteResult;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

public class SuciveActivity extends ActionBarActivity {

    public static final String TAG_SUCIVE_HOME = "SUCIVE_HOME";
    public static final String TAG_SUCIVE_RESULT = "SUCIVE_RESULT";
    private Toolbar vToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sucive);

        vToolbar = (Toolbar) findViewById(R.id.vAppBar);

        setSupportActionBar(vToolbar);

        vToolbar.setLogo(R.drawable.logo_t2parking_ab_blue);
        vToolbar.setTitle(null);
        vToolbar.setSubtitle(null);

        vToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        vToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(null); //disable title

        // A restored activity already has the form and its back stack entry, so the form is added
        // only on the first creation.
        if (savedInstanceState == null) {
            goToHome();
        }

    }

    /**
     * The form is added without a fragment tag; its back stack entry is named SUCIVE_HOME, which
     * is the name onBackPressed checks.
     */
    private void goToHome() {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.vContainer, new SuciveFragment())
                .addToBackStack(TAG_SUCIVE_HOME)
                .commit();
    }

    /**
     * Replaces rather than adds, so the form's view is removed while the result shows and returns
     * when this entry is popped.
     */
    private void goToSuciveResult(String plate, String padron, String cel) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.vContainer, SuciveResultFragment.getInstance(plate, padron, cel))
                .addToBackStack(TAG_SUCIVE_RESULT)
                .commit();
    }

    @Override
    public void onBackPressed() {
        String peekTag = peekTag();
        // Trace: with entries SUCIVE_HOME then SUCIVE_RESULT, the top name is SUCIVE_RESULT, so
        // the result is popped. With SUCIVE_HOME on top, the activity finishes instead of popping
        // to an empty container.
        if (peekTag == null || TAG_SUCIVE_HOME.equals(peekTag)) {
            finish();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Returns the name of the top back stack entry, or null when the stack is empty or that entry
     * was added without a name.
     */
    public final String peekTag() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            String name = fm.getBackStackEntryAt(fm
                    .getBackStackEntryCount() - 1).getName();
            if (name != null)
                return name;
        }
        return null;
    }

    /**
     * Form fragment; its host must be SuciveActivity, since onQuery casts getActivity to it.
     */
    public static class SuciveFragment extends Fragment implements View.OnClickListener {

        private TextView vTitle;
        private TextView vSubTitle;
        private TextView vLblPlate;
        private Spinner vSpinnerPlates;
        private TextView vLblPadron;
        private EditText vPadron;
        private Button vBtnConsultar;
        private PlateSpinnerAdapter mPlatesAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {
            // Inflate the layout for this fragment
            View v = inflater.inflate(R.layout.fragment_sucive, container, false);

            vTitle = (TextView) v.findViewById(R.id.vTitle);
            vSubTitle = (TextView) v.findViewById(R.id.vSubTitle);
            vLblPlate = (TextView) v.findViewById(R.id.vLblPlate);
            vSpinnerPlates = (Spinner) v.findViewById(R.id.vSpinnerPlates);
            vLblPadron = (TextView) v.findViewById(R.id.vLblPadron);
            vPadron = (EditText) v.findViewById(R.id.vPadron);
            vBtnConsultar = (Button) v.findViewById(R.id.vBtnConsultar);
            // The fragment handles clicks itself, and onClick reacts only to the query button's
            // id.
            vBtnConsultar.setOnClickListener(this);

            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Every stored plate is listed, and the spinner's positions match this list's indexes.
            List<Matricula> matriculas = Matricula.listAll(Matricula.class);
            mPlatesAdapter = new PlateSpinnerAdapter(getActivity(), 0, matriculas);
            vSpinnerPlates.setAdapter(mPlatesAdapter);
            final Matricula mDefault = Matricula.getDefault();
            if (mDefault != null) {
                // The default plate's position is found with indexOf, and so depends on
                // Matricula's equality.
                final int index = matriculas.indexOf(mDefault);
                vSpinnerPlates.setSelection(index);
                //after view has been created, select it again
                vSpinnerPlates.post(new Runnable() {
                    @Override
                    public void run() {
                        vSpinnerPlates.setSelection(index);
                    }
                });
            }

            vPadron.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard is hidden for any editor action. Only DONE runs the query and
                    // reports the event as handled; other actions return false and keep their
                    // default handling.
                    KeyboadUtils.hideSoftKeyboard(getActivity(), vPadron);
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        onQuery();
                        handled = true;
                    }
                    return handled;
                }
            });
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.vBtnConsultar:
                    onQuery();
                    break;
            }
        }

        /**
         * Reads the plate at the spinner's current position, the padron text and the phone stored
         * in the session, then asks the host activity to open the result screen.
         */
        private void onQuery() {

            if (validate()) {

                // Takes the adapter item at the selected position, so the adapter must have been
                // set in onActivityCreated first.
                final Matricula matricula = mPlatesAdapter.getItem(vSpinnerPlates
                        .getSelectedItemPosition());

                String plate = matricula.getVal();

                String padron = InputUtils.getText(vPadron);

                String phone = SessionStore.getPhone(getActivity());

                ((SuciveActivity) getActivity()).goToSuciveResult(plate, padron, phone);

            }

        }

        /**
         * Only the padron is checked; when it is empty a toast asks for it and the false result
         * stops onQuery.
         */
        private boolean validate() {

            boolean result = true;

            if (InputUtils.isEmpty(vPadron)) {
                result = false;
                ToastUtils.showToast(getActivity(), R.string.sucive_msg_enter_padron);
            }

            return result;

        }

    }

    /**
     * Result fragment; its three inputs come only from the arguments bundle built by getInstance,
     * and that bundle survives recreation along with the fragment.
     */
    public static class SuciveResultFragment extends Fragment implements View.OnClickListener {

        private static final String ARG_PLATE = "plate";
        private static final String ARG_PADRON = "padron";
        private static final String ARG_CEL = "cel";

        private String mPlate;
        private String mPadron;
        private String mCel;

        private TextView vSubTitle;
        private TextView vTitle;
        private ProgressBar vLoading;

        public static SuciveResultFragment getInstance(String plate, String padron, String cel) {
            SuciveResultFragment f = new SuciveResultFragment();
            Bundle b = new Bundle();
            b.putString(ARG_PLATE, plate);
            b.putString(ARG_PADRON, padron);
            b.putString(ARG_CEL, cel);
            f.setArguments(b);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Without arguments, all three fields stay null.
            if (getArguments() != null) {
                mPlate = getArguments().getString(ARG_PLATE);
                mPadron = getArguments().getString(ARG_PADRON);
                mCel = getArguments().getString(ARG_CEL);
            }

        }

        private TextView vResult;
        private PlateView vPlate;
        private TextView vPadron;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_sucive_result, container, false);

            vTitle = (TextView) v.findViewById(R.id.vTitle);
            vSubTitle = (TextView) v.findViewById(R.id.vSubTitle);
            vLoading = (ProgressBar) v.findViewById(R.id.progressBar);
            vResult = (TextView) v.findViewById(R.id.vResult);
            vPlate = (PlateView) v.findViewById(R.id.vPlate);
            vPadron = (TextView) v.findViewById(R.id.vPadron);
            TextView vPlateLbl = (TextView) v.findViewById(R.id.vPlateLbl);
            TextView vPadronLbl = (TextView) v.findViewById(R.id.vPadronLbl);

            return v;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        /**
         * Fills the plate and padron views from the arguments, then starts the request. This runs
         * again each time the fragment's activity is created, for example after recreation.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            vPlate.setPlateVal(mPlate);
            // Concatenating with an empty string turns a null padron into the text null instead of
            // passing null to setText.
            vPadron.setText(mPadron + "");

            doSuciveQuery();
        }


        @Override
        public void onClick(View v) {
        }

        public void doSuciveQuery() {

            // Hides any earlier result and shows the progress bar until the callback decides what
            // to show.
            ViewUtils.gone(vResult);
            ViewUtils.visible(vLoading);

            SuciveConsultarPatenteAction.Builder b = new SuciveConsultarPatenteAction.Builder()
                    .plate(mPlate)
                    .padron(mPadron)
                    .phone(mCel);

            // The callback is built with the activity as it is at call time. The replies call
            // getActivity again, which returns null once the fragment has been detached.
            ApiService.requestSucive(b, new AsyncCallback<SuciveConsultarPatenteResult>(getActivity()) {
                @Override
                protected void onSuccess(SuciveConsultarPatenteResult sResult) {
                    // Status 0 counts as success; any other value is reported using the result's
                    // errors text.
                    if (sResult.status == 0) {

                        vSubTitle.setText(R.string.sucive_msg_query_successful);
                        vResult.setText(sResult.mensaje);

                        ViewUtils.gone(vLoading);
                        ViewUtils.visible(vResult);

                    } else {
                        doFail(getActivity(), sResult.errors);
                    }
                }

                @Override
                public void onError(String msg, MaterialDialog.ButtonCallback callback) {
                    doFail(getActivity(), msg);
                }

                // Shared by both failure paths: it shows a dialog with the message, hides the
                // loading and result views, then returns to the form through the activity's
                // onBackPressed.
                private void doFail(Context context, String msg) {
                    // A reply that comes after the user has gone back has no screen to show on.
                    if (context == null) {
                        return;
                    }
                    new MaterialDialog.Builder(context)
                            .theme(Theme.LIGHT)
                            .contentColor(Color.BLACK)
                            .backgroundColorRes(R.color.white)
                            .title(R.string.app_name)
                            .content(msg)
                            .positiveText(R.string.btn_aceptar)
                            .show();
                    ViewUtils.gone(vLoading, vResult);
                    // The top entry here is SUCIVE_RESULT, so the activity pops it rather than
                    // finishing.
                    getActivity().onBackPressed();
                }
            });

        }

    }

}
