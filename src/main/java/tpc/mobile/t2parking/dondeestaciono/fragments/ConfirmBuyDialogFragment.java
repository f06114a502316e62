/*
 * Shows a confirmation dialog before a parking purchase is made. The values arrive through the
 * arguments Bundle. The dialog body shows plate, minutes, cost, start and end time, and a space
 * when one is given. The positive button passes the same values unchanged to the callback set with
 * setCallback.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alteria.utils.ViewUtils;

import java.util.Calendar;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

public class ConfirmBuyDialogFragment extends DialogFragment {

    public interface ConfirmBuyDialogListener {
        /**
         * plaza is null when no space was chosen.
         */
        void onConfirmBuy(Matricula plate, int mins, Calendar time, float cost, Plaza plaza);
    }

    /**
     * Not kept across recreation: a dialog that the system rebuilds has no callback until
     * setCallback is called again, and until then its positive button reaches no listener.
     */
    private ConfirmBuyDialogListener callback;

    public static ConfirmBuyDialogFragment newInstance(Matricula plate, int mins, Calendar time, float cost) {
        return newInstance(plate, mins, time, cost, null);
    }

    /**
     * The values go in the arguments Bundle, so a dialog that the system recreates has them too.
     */
    public static ConfirmBuyDialogFragment newInstance(Matricula plate, int mins, Calendar time, float cost, @Nullable Plaza plaza) {
        ConfirmBuyDialogFragment f = new ConfirmBuyDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_PLATE, plate);
        b.putInt(ARG_MINS, mins);
        b.putSerializable(ARG_TIME, time);
        b.putFloat(ARG_COST, cost);
        b.putSerializable(ARG_PLAZA, plaza);
        f.setArguments(b);
        return f;
    }

    private static final String ARG_PLATE = "plate";
    private static final String ARG_MINS = "mins";
    private static final String ARG_TIME = "time";
    private static final String ARG_COST = "cost";
    private static final String ARG_PLAZA = "plaza";

    private Matricula plate;
    private int mins;
    private Calendar time;
    private float cost;
    @Nullable
    private Plaza plaza;

    public void setCallback(ConfirmBuyDialogListener callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set through newInstance; otherwise getArguments returns null
        // and these reads throw.
        plate = (Matricula) getArguments().getSerializable(ARG_PLATE);
        mins = getArguments().getInt(ARG_MINS);
        time = (Calendar) getArguments().getSerializable(ARG_TIME);
        cost = getArguments().getFloat(ARG_COST);
        plaza = (Plaza) getArguments().getSerializable(ARG_PLAZA);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_buy_confirm_inner, null);
        PlateView vPlate = (PlateView) v.findViewById(R.id.vPlate);
        vPlate.setPlateVal(plate.getVal());
        vPlate.getPlateLbl().setText(plate.lbl);
        TextView vMins = (TextView) v.findViewById(R.id.vMins);
        vMins.setText(String.format(getString(R.string.buy_confirm_mins), mins));

        TextView vAmount = (TextView) v.findViewById(R.id.vAmount);
        String buyCurrency = getString(R.string.app_default_currency);
        // Cost shown with two decimals in the default locale, so 2.5 gives "2.50".
        String valor = String.format("%.2f", cost);
        String costoConfirmation = String.format(getString(R.string.buy_confirm_cost), buyCurrency, valor);
        vAmount.setText(costoConfirmation);

        TextView vInit = (TextView) v.findViewById(R.id.vInit);
        String init = Consts.SDF_HOUR_OF_DAY_MIN.format(time.getTime());
        vInit.setText(String.format(getString(R.string.buy_confirm_init), init));

        TextView vEnd = (TextView) v.findViewById(R.id.vEnd);
        // The end time is computed on a copy, so the Calendar passed to the callback keeps the
        // start time; a start of 10:30 plus 45 minutes shows 11:15.
        Calendar cloned = (Calendar) time.clone();
        cloned.add(Calendar.MINUTE, mins);
        vEnd.setText(String.format(getString(R.string.buy_confirm_end), Consts.SDF_HOUR_OF_DAY_MIN.format(cloned.getTime())));

        TextView vPlaza = (TextView) v.findViewById(R.id.vPlaza);
        // Without a plaza the space row is removed from the layout.
        if (plaza == null) {
            ViewUtils.gone(vPlaza);
        } else {
            vPlaza.setText(String.format(getString(R.string.buy_confirm_plaza), plaza.label));
            ViewUtils.visible(vPlaza);
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder
                .title(R.string.buy_confirm_dialog_title)
                .backgroundColorRes(R.color.white)
                .customView(v, false)
                .positiveText(R.string.buy_confirm_dialog_btn_postivie)
                .negativeText(R.string.buy_confirm_dialog_btn_negative)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (callback != null) {
                            callback.onConfirmBuy(plate, mins, time, cost, plaza);
                        }
                    }
                });
        return builder.build();
    }
}
