/*
 * Lets the user choose a plate, a start time and a duration, then passes a ticket purchase to the
 * hosting HomeActivity. onCreateView builds the views, and onActivityCreated fills them from the
 * stored plates, the session's default minutes and the current time, or the start of the paid
 * period if that is later. onClick routes each click: the arrows change the minutes by one step,
 * the time field opens a picker whose choice is kept only if validate accepts it, and the buy
 * button goes through doBuy to doBuyImpl. The host must be a HomeActivity, which is cast to
 * directly for the purchase and for the refreshes after a successful BUY_TICKET result.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alteria.utils.InputUtils;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.HomeActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.adapters.PlateSpinnerAdapter;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.CheckTicketResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetMinutosBolsaResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPlazasResult;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.MaterialDialogUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.MsgUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.TimeUtils;

public class BuyFragment extends Fragment implements View.OnClickListener {

    public interface CheckTicketCallback {
        void onSuccess(CheckTicketResult result);
        void onError(CheckTicketResult result);
    }

    private TextView vInit;
    private TextView vMins;
    private ImageView vBtnAdd;
    private ImageView vBtnSub;
    private Button vBtnBuy;
    private Spinner vSpinnerPlates;

    /**
     * Replaced whenever refreshPlates runs; doBuyImpl reads the chosen plate from it by the
     * spinner's selected position.
     */
    private PlateSpinnerAdapter mPlatesAdapter;

    /**
     * Takes no arguments, because every value the screen shows is read from storage and the
     * session once the activity exists.
     */
    public static BuyFragment newInstance() {
        BuyFragment fragment = new BuyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_buy, container, false);

        vSpinnerPlates = (Spinner) v.findViewById(R.id.vSpinnerPlates);
        vInit = (TextView) v.findViewById(R.id.vInit);
        vMins = (TextView) v.findViewById(R.id.vMins);
        vBtnAdd = (ImageView) v.findViewById(R.id.vBtnAdd);
        vBtnSub = (ImageView) v.findViewById(R.id.vBtnSub);
        vBtnBuy = (Button) v.findViewById(R.id.vBtnBuy);

        // All four clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        vInit.setOnClickListener(this);
        vBtnAdd.setOnClickListener(this);
        vBtnSub.setOnClickListener(this);
        vBtnBuy.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        List<Matricula> matriculas = Matricula.listAll(Matricula.class);
        mPlatesAdapter = new PlateSpinnerAdapter(getActivity(), 0, matriculas);
        vSpinnerPlates.setAdapter(mPlatesAdapter);

        Matricula mDefault = Matricula.getDefault();
        if (mDefault != null) {
            // indexOf finds the default by Matricula's equals within the freshly loaded list.
            final int index = matriculas.indexOf(mDefault);
            vSpinnerPlates.setSelection(index);

            // The selection is applied again from the view's message queue, so it runs after the
            // current setup pass has finished.
            vSpinnerPlates.post(new Runnable() {
                @Override
                public void run() {
                    vSpinnerPlates.setSelection(index);
                }
            });
        }

        // init is today at START_HOUR:START_MIN with zero seconds; before that moment the field
        // shows the start of the paid period, otherwise the current time. For example, with a
        // start of 09:00 and a current time of 07:40, the field shows 09:00.
        Calendar cal = Calendar.getInstance();
        Calendar init = (Calendar) cal.clone();
        init.set(Calendar.HOUR_OF_DAY, Consts.START_HOUR);
        init.set(Calendar.MINUTE, Consts.START_MIN);
        init.set(Calendar.SECOND, 0);

        if (TimeUtils.beforeTime(cal, init)) {
            setTime(init);
        } else {
            setTime(cal);
        }


        // The duration starts at the session's default; refreshDefaultTime applies the same value
        // again later.
        InputUtils.setText(vMins, String.valueOf(SessionStore.getDefaultMins(getActivity())));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.vBtnSub:
                subMins();
                break;
            case R.id.vBtnAdd:
                addMins();
                break;
            case R.id.vInit:
                pickTime();
                break;
            case R.id.vBtnBuy:
                doBuy();
                break;
        }

    }

    /**
     * Only the flavor checked by isCntParkingFlavor asks the server for the phone's minute balance
     * first; the purchase goes ahead only when that balance is above zero, otherwise a dialog
     * explains why. Every other flavor buys at once.
     */
    private void doBuy() {
        if (AppUtils.isCntParkingFlavor()) {
            String phone = SessionStore.getPhone(getActivity());
            // The call is asynchronous, so doBuyImpl runs in the callback and reads the views as
            // they stand when the reply arrives.
            ApiService.getMinutosBolas(phone, new AsyncCallback<GetMinutosBolsaResult>(getActivity()) {
                @Override
                protected void onSuccess(GetMinutosBolsaResult result) {
                    if (result.minutos > 0) {
                        doBuyImpl();
                    } else {
                        MaterialDialogUtils.showAcceptMsg(BuyFragment.this.getActivity(), R.string.buy_ticket_no_mins);
                    }
                }
            });
        } else {
            doBuyImpl();
        }

    }

    /**
     * Reads plate, minutes and start time from the views and passes them with the price to the
     * host. The price is the session price times the number of whole steps, computed with integer
     * division: with a 30-minute step, 90 minutes at 0.50 give 3 steps and 1.50, and a remainder
     * below one step adds nothing.
     */
    private void doBuyImpl() {
        Matricula m = mPlatesAdapter.getItem(vSpinnerPlates.getSelectedItemPosition());
        Integer mins = InputUtils.getInt(vMins);
        // The start time is parsed back from the field's text, using the same format that setTime
        // writes.
        Calendar time = InputUtils.getCalendar(vInit, Consts.SDF_HOUR_OF_DAY_MIN);
        float pricePer30Mins = SessionStore.getPrice(getActivity());
        float price = pricePer30Mins * (mins / Consts.BUY_STEP_MINS);
        ((HomeActivity) getActivity()).doBuyWithoutPlaza(this, m, time, mins, pricePer30Mins, price);
    }

    /**
     * Adds one step unless the new end would pass the end of the paid period plus 30 minutes. For
     * example, with an end of 20:00 and a start of 19:00, 60 minutes can rise to 90 (ending 20:30,
     * which is not after the limit), but a further tap would end at 21:00 and shows the message
     * instead.
     */
    private void addMins() {
        Integer mins = InputUtils.getInt(vMins);
        Calendar time = InputUtils.getCalendar(vInit, Consts.SDF_HOUR_OF_DAY_MIN);

        Calendar init = (Calendar) time.clone();
        Calendar end = (Calendar) time.clone();

        init.set(Calendar.HOUR_OF_DAY, Consts.START_HOUR);
        init.set(Calendar.MINUTE, Consts.START_MIN);
        init.set(Calendar.SECOND, 0);

        // end is built on the same date as the parsed start, so only the time of day is compared.
        end.set(Calendar.HOUR_OF_DAY, Consts.END_HOUR);
        end.set(Calendar.MINUTE, Consts.END_MIN);
        end.set(Calendar.SECOND, 0);

        Calendar timeEnd = (Calendar) time.clone();
        timeEnd.add(Calendar.MINUTE, mins + Consts.BUY_STEP_MINS);

        Calendar endTimeMax = (Calendar) end.clone();
        // The same 30-minute allowance past the end is used by validate, so the two checks agree.
        endTimeMax.add(Calendar.MINUTE, 30);

        if (timeEnd.after(endTimeMax)) {
            // The message shows the end of the paid period itself, not the limit with the
            // allowance added.
            MsgUtils.showMsg(getActivity(), "Selecciona menos tiempo. Recuerda que el estacionamiento tarifado termina a las " + Consts.SDF_HOUR_OF_DAY_MIN.format(end.getTime()));
        }else{
            mins = mins + Consts.BUY_STEP_MINS;

            InputUtils.setNum(vMins, mins);
        }
    }

    /**
     * Lowers the value by one step only while it is above BUY_MIN_MINS; at or below that value a
     * tap does nothing.
     */
    private void subMins() {
        Integer mins = InputUtils.getInt(vMins);
        if (mins > Consts.BUY_MIN_MINS) {
            mins = mins - Consts.BUY_STEP_MINS;
            InputUtils.setNum(vMins, mins);
        }
    }

    /**
     * Returns true only when the start lies within the paid period and the start plus mins does
     * not pass the end plus 30 minutes; each failure shows its own message and returns false. The
     * bounds are built on the date of time, so only hour and minute matter.
     */
    private boolean validate(Integer mins, Calendar time) {
        boolean validate = false;

        Calendar init = (Calendar) time.clone();
        Calendar end = (Calendar) time.clone();

        init.set(Calendar.HOUR_OF_DAY, Consts.START_HOUR);
        init.set(Calendar.MINUTE, Consts.START_MIN);
        init.set(Calendar.SECOND, 0);

        end.set(Calendar.HOUR_OF_DAY, Consts.END_HOUR);
        end.set(Calendar.MINUTE, Consts.END_MIN);
        end.set(Calendar.SECOND, 0);

        // before and after are strict, so a start exactly at the opening or closing time is
        // accepted.
        if (time.before(init)) {
            MsgUtils.showMsg(getActivity(), String.format(getString(R.string.buy_validate_hour_init_minium), Consts.SDF_HOUR_OF_DAY_MIN.format(init.getTime())));
        } else if (time.after(end)) {
            MsgUtils.showMsg(getActivity(), String.format(getString(R.string.buy_validate_hour_init_maximun), Consts.SDF_HOUR_OF_DAY_MIN.format(end.getTime())));
        } else {
            Calendar timeEnd = (Calendar) time.clone();
            timeEnd.add(Calendar.MINUTE, mins);

            Calendar endTimeMax = (Calendar) end.clone();
            endTimeMax.add(Calendar.MINUTE, 30);

            if (timeEnd.after(endTimeMax)) {
                MsgUtils.showMsg(getActivity(), String.format(getString(R.string.buy_validate_hour_time_invalid), Consts.SDF_HOUR_OF_DAY_MIN.format(end.getTime())));
            } else {
                validate = true;
            }
        }

        return validate;
    }

    /**
     * Opens a 24-hour picker that starts at the current time, not at the time shown in the field.
     */
    private void pickTime() {

        final Calendar cal = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                        // Only the hour and minute are picked, so the date stays today; the
                        // seconds are cleared, as in validate's bounds.
                        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        cal.set(Calendar.MINUTE, minute);
                        cal.set(Calendar.SECOND, 0);

                        // The duration currently in the field is checked together with the picked
                        // start.
                        Integer mins = InputUtils.getInt(vMins);
                        // A rejected time leaves the field unchanged, because validate has already
                        // shown the reason.
                        if (validate(mins, cal)) {
                            setTime(cal);
                        }
                    }
                },
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true
        );

        tpd.setThemeDark(false);
        tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }

    /**
     * A null value is ignored; the field keeps only the formatted text, which doBuyImpl and
     * addMins parse back.
     */
    public void setTime(Calendar time) {
        if (time != null) {
            vInit.setText(Consts.SDF_HOUR_OF_DAY_MIN.format(time.getTime()));
        }
    }

    /**
     * Rebuilds the spinner from storage and selects the default plate, so callers use it after the
     * saved plates change.
     */
    public void refreshPlates() {
        List<Matricula> matriculas = Matricula.listAll(Matricula.class);
        mPlatesAdapter = new PlateSpinnerAdapter(getActivity(), 0, matriculas);
        vSpinnerPlates.setAdapter(mPlatesAdapter);

        Matricula m = Matricula.getDefault();
        int position = mPlatesAdapter.getPosition(m);
        vSpinnerPlates.setSelection(position);
    }

    public void refreshDefaultTime() {
        InputUtils.setText(vMins, String.valueOf(SessionStore.getDefaultMins(getActivity())));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.v(this.getClass().getSimpleName(), "onActivityResult");

        // Only a successful BUY_TICKET result triggers the refreshes; any other request or result
        // is ignored.
        if (Consts.Requests.BUY_TICKET == requestCode && Activity.RESULT_OK == resultCode) {
            ((HomeActivity) getActivity()).updateTodayTickets(data);
            // The tickets are refreshed from the returned intent, while places and minutes are
            // fetched again.
            updatePlazas();
            ((HomeActivity) getActivity()).updateMinustosDisponibles();
        }

    }

    /**
     * Stores the new places result in the host's mResult field; nothing here redraws the map.
     */
    private void updatePlazas() {
        ApiService.getPlazas(new AsyncCallback<GetPlazasResult>(getActivity()) {
            @Override
            protected void onSuccess(GetPlazasResult result) {
                ((HomeActivity) BuyFragment.this.getActivity()).mResult = result;
            }
        });
    }
}
