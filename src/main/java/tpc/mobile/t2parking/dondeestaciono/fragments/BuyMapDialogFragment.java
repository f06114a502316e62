/*
 * A confirmation sheet at the bottom of the screen for buying at a place chosen on the map: it
 * shows the place label, plate, minutes, cost and start time, and reports confirm or cancel to a
 * listener. newInstance puts the values in the arguments, onCreate reads them back,
 * onActivityCreated binds them to views and onStart sizes and places the window. The listener is
 * kept only in a field, so a recreated dialog has none until setOnBuyMapListener is called again,
 * and with none the buttons only dismiss.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

public class BuyMapDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * onConfirmBuy gets the dialog's place when the confirm button is pressed; onBuyManual is
     * called from the cancel button.
     */
    public interface OnBuyMapListener {
        void onBuyManual();
        void onConfirmBuy(Plaza p);
    }


    private PlateView vPlate;
    private TextView vPlaza;
    private TextView vMins;
    private TextView vAmount;
    private TextView vInit;

    private Button vBtnConfirm;
    private Button vBtnCancel;

    private static final String ARG_PLATE = "plate";
    private static final String ARG_INIT = "init";
    private static final String ARG_MINS = "mins";
    private static final String ARG_PLAZA = "plaza";

    /**
     * Read from the arguments in onCreate, so they are set before any view is bound.
     */
    private Plaza mPlaza;
    private Matricula mPlate;
    private int mMins;
    private Calendar mInit;

    private OnBuyMapListener onBuyMapListener;

    /**
     * The values go in the arguments Bundle, so a dialog that the system recreates has them too.
     */
    public static BuyMapDialogFragment newInstance(Matricula plate, Calendar init, int mins, Plaza plaza) {

        BuyMapDialogFragment f = new BuyMapDialogFragment();

        Bundle b = new Bundle();
        b.putSerializable(ARG_PLATE, plate);
        b.putSerializable(ARG_INIT, init);
        b.putInt(ARG_MINS, mins);
        b.putSerializable(ARG_PLAZA, plaza);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so instances have to come from newInstance.
        mPlate = (Matricula) getArguments().getSerializable(ARG_PLATE);
        mInit = (Calendar) getArguments().getSerializable(ARG_INIT);
        mMins = getArguments().getInt(ARG_MINS);
        mPlaza = (Plaza) getArguments().getSerializable(ARG_PLAZA);

        // The style is set in onCreate, before the dialog is created from it.
        setStyle(STYLE_NORMAL, R.style.T2ParkingTheme_Dialog_MapDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.map_detail, container, false);

        vPlaza = (TextView) v.findViewById(R.id.vPlaza);
        vPlate = (PlateView) v.findViewById(R.id.vPlate);
        vMins = (TextView) v.findViewById(R.id.vMins);
        vAmount = (TextView) v.findViewById(R.id.vAmount);
        vInit = (TextView) v.findViewById(R.id.vInit);

        vBtnConfirm = (Button) v.findViewById(R.id.vBtnConfirm);
        vBtnCancel = (Button) v.findViewById(R.id.vBtnCancel);

        vBtnConfirm.setOnClickListener(this);
        vBtnCancel.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        vPlaza.setText(String.format(getString(R.string.buy_confirm_plaza), mPlaza.label));
        vPlate.setPlateVal(mPlate.getVal());
        vPlate.getPlateLbl().setText(mPlate.lbl);
        vMins.setText(String.format(getString(R.string.buy_confirm_mins), mMins));

        float pricePer30Mins = SessionStore.getPrice(getActivity());
        // Same pricing as in BuyFragment.doBuyImpl: the price times the number of whole steps,
        // with integer division. "%.2f" uses the default locale, so the decimal separator follows
        // the device's locale.
        float price = pricePer30Mins * (mMins / Consts.BUY_STEP_MINS);
        String priceFormatted = String.format("%.2f", price);
        String currency = getString(R.string.app_default_currency);
        vAmount.setText(String.format(getString(R.string.buy_confirm_cost), currency, priceFormatted));

        // Only the hour and minute of the start are shown.
        String init = Consts.SDF_HOUR_OF_DAY_MIN.format(mInit.getTime());
        vInit.setText(String.format(getString(R.string.buy_confirm_init), init));

    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window exists by onStart, so full width, bottom gravity, the animation
        // style and a transparent background are applied here.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.MyDialogAnimation);
        WindowManager.LayoutParams params = window.getAttributes();

        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);


    }

    @Override
    public void onClick(View v) {

        // Each button notifies the listener when one is set and then dismisses the dialog either
        // way.
        switch (v.getId()) {
            case R.id.vBtnConfirm:
                if(onBuyMapListener != null) {
                    onBuyMapListener.onConfirmBuy(mPlaza);
                }
                dismiss();
                break;
            case R.id.vBtnCancel:
                if(onBuyMapListener != null) {
                    onBuyMapListener.onBuyManual();
                }
                dismiss();
                break;
        }
    }

    public void setOnBuyMapListener(OnBuyMapListener onBuyMapListener) {
        this.onBuyMapListener = onBuyMapListener;
    }
}
