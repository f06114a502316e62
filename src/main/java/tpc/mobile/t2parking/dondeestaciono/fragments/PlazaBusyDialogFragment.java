/*
 * Dialog telling the user that a plaza is taken. The plaza travels serialized in the fragment
 * arguments and is read back when the dialog is built. The message is the plaza_busy_msg string
 * formatted with the plaza's label.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.utils.MaterialDialogUtils;

/**
 * Tells the user that the tapped plaza is busy.
 */
public class PlazaBusyDialogFragment extends DialogFragment {

    private static final String ARG_PLAZA = "plaza";

    public static PlazaBusyDialogFragment newInstance(Plaza plaza) {
        PlazaBusyDialogFragment f = new PlazaBusyDialogFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the dialog can rebuild itself after the system recreates the
        // fragment.
        args.putSerializable(ARG_PLAZA, plaza);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Plaza plaza = (Plaza) getArguments().getSerializable(ARG_PLAZA);
        // Uses the app's standard accept-only dialog; the plaza's label fills the format argument
        // of the message string.
        return MaterialDialogUtils.acceptMsg(getActivity())
                .content(String.format(getString(R.string.plaza_busy_msg), plaza.label))
                .build();
    }
}
