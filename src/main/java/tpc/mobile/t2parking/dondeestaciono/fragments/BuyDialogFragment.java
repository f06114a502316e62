/*
 * Asks the user to confirm a parking purchase for a plate, a start hour and a number of minutes
 * given to newInstance. The dialog is a MaterialDialog with a custom confirmation view. Pressing
 * confirm calls buyTicket, which fills a SolicitarEstacionamientoAction builder with those values,
 * the session phone, a time-based transaction id and the device id, then retitles the dialog as
 * processing.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SolicitarEstacionamientoAction;
import tpc.mobile.t2parking.dondeestaciono.utils.Installation;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

public class BuyDialogFragment extends DialogFragment {

  private static final String ARG_PLATE = "plate";
  private static final String ARG_INIT = "init";
  private static final String ARG_MINS = "mins";

  /**
   * init stays text and is passed unchanged to the builder's hour; mins goes to minutes.
   */
  public static BuyDialogFragment newInstance(String plate, String init, int mins) {
    BuyDialogFragment f = new BuyDialogFragment();
    Bundle b = new Bundle();
    b.putString(ARG_PLATE, plate);
    b.putString(ARG_INIT, init);
    b.putInt(ARG_MINS, mins);
    f.setArguments(b);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The arguments are read here, so the fragment must be made through newInstance; a missing
    // mins key yields 0.
    mPlate = getArguments().getString(ARG_PLATE);
    mInit = getArguments().getString(ARG_INIT);
    mMins = getArguments().getInt(ARG_MINS);
  }

  private String mPlate;
  private String mInit;
  private int mMins;

  private MaterialDialog.ButtonCallback mButtonCallback = new MaterialDialog.ButtonCallback() {
    @Override
    public void onPositive(MaterialDialog dialog) {
      dialog.setTitle("PROCESANDO TICKET");
      dialog.getActionButton(DialogAction.POSITIVE).setVisibility(View.INVISIBLE);
    }
    @Override
    public void onNegative(MaterialDialog dialog) {
      super.onNegative(dialog);
    }
  };

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    // Inflated with a null parent because the dialog hosts it as its custom view.
    View vBuyContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_buy_confirm_inner, null);

    // autoDismiss(false) keeps the dialog open when confirm is pressed, so buyTicket can still
    // reach it through getDialog.
    return new MaterialDialog.Builder(getActivity())
        .title("CONFIRMAR LA COMPRA")
        .backgroundColorRes(R.color.white)
        .customView(vBuyContent, false)
        .positiveText("CONFIRMAR")
        .autoDismiss(false)
        .negativeText("CANCELAR")
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            buyTicket();
          }
        })
        .show();

  }

  private void buyTicket() {

    String phone = SessionStore.getPhone(getActivity());
    // The current time in milliseconds, as a decimal string, serves as the app transaction id.
    String appTransactionId = String.valueOf(Calendar.getInstance().getTimeInMillis());
    String deviceId = Installation.id(getActivity());

    SolicitarEstacionamientoAction.Builder builder = new SolicitarEstacionamientoAction.Builder();
    builder.phone(phone)
           .appTransactionId(appTransactionId)
           .deviceId(deviceId)
           .plate(mPlate)
           .minutes(mMins)
           .hour(mInit);

    // The dialog built in onCreateDialog is cast back to MaterialDialog so its title and content
    // can be changed.
    MaterialDialog dialog = (MaterialDialog) getDialog();
    dialog.setTitle("PROCESANDO COMPRA");
    dialog.getBuilder().customView(null, false);
    dialog.getBuilder().content("Estamos procesando tu compra. Espera por favor...");
    dialog.getBuilder().build();

  }

  public void show(FragmentActivity context) {
    // Shown under the tag DIALOG_BUY; any lookup of this dialog in the fragment manager must use
    // the same tag.
    this.show(context.getSupportFragmentManager(), "DIALOG_BUY");
  }

}
