/*
 * Runs one parking-ticket purchase and then shows its result. The fragment reads plate, minutes,
 * start time, cost, space id and coordinates from its arguments and sends a purchase request
 * tagged with a transaction id made on the device. It then polls the status of that id until the
 * server answers OK or ERROR. On OK the ticket gets wake-up alarms for its future start and end,
 * is saved, and the loading view turns into a summary panel; on ERROR a dialog explains and closes
 * the activity. The transaction id and the bought ticket are kept in saved state, so a recreated
 * fragment resumes instead of buying again, and the Next button hands the ticket to the listener.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.alteria.utils.ViewUtils;

import java.util.Calendar;

import me.zhanghai.android.materialprogressbar.IndeterminateHorizontalProgressDrawable;

import tpc.mobile.t2parking.dondeestaciono.AlarmTicketsReceiver;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.CheckTicketAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.CheckTicketResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SolicitarEstacionamientoAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SolicitarEstacionamientoResult;
import tpc.mobile.t2parking.dondeestaciono.utils.AlarmCount;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Installation;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

public class BuyProcessFragment extends ToolbarFragment implements View.OnClickListener {
    /**
     * Receives the finished purchase; the Intent carries the ticket under the "ticket" extra.
     */
    public interface BuyProccessListener {
        void onBuyTicketAccepted(Intent data);
    }

    /**
     * Not kept in saved state: after recreation the owner must set it again, or pressing Next does
     * nothing.
     */
    private BuyProccessListener mBuyProccessListener;

    public void setBuyProccessListener(BuyProccessListener buyProccessListener) {
        mBuyProccessListener = buyProccessListener;
    }

    static public final String tag = "BuyProcessFragment";

    private static final String ARG_PLATE = "plate";
    private static final String ARG_MINS = "mins";
    private static final String ARG_TIME = "time";
    private static final String ARG_COST = "cost";
    private static final String ARG_PLAZA_ID = "plazaId";
    private static final String ARG_LATITUD = "latitud";
    private static final String ARG_LONGITUD = "longitud";
    /**
     * Keys of the saved-state Bundle, separate from the argument keys above.
     */
    private static final String STATE_TRANSACTION_ID = "appTransactionId";
    private static final String STATE_TICKET = "ticket";

    /**
     * Arguments go in the arguments Bundle, so a recreated fragment has them too; plazaId may be
     * null and is then sent as null.
     */
    public static BuyProcessFragment newInstance(Matricula plate, int mins, Calendar time, float cost, String plazaId) {
        return newInstance(plate, mins, time, cost, plazaId, null, null);
    }

    /**
     * Latitude and longitude are boxed so they can be null; they are sent with the request only in
     * the flavor checked in doSolicitarEstacionamiento.
     */
    public static BuyProcessFragment newInstance(Matricula plate, int mins, Calendar time, float cost, String plazaId, Double latitud, Double longitud) {
        BuyProcessFragment f = new BuyProcessFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_PLATE, plate);
        b.putInt(ARG_MINS, mins);
        b.putSerializable(ARG_TIME, time);
        b.putFloat(ARG_COST, cost);
        b.putString(ARG_PLAZA_ID, plazaId);
        b.putSerializable(ARG_LATITUD, latitud);
        b.putSerializable(ARG_LONGITUD, longitud);
        f.setArguments(b);
        return f;
    }

    private Matricula mPlate;
    private int mMins;
    private Calendar mTime;
    private float mCost;
    private String mPlazaId;
    private Double mLatitud;
    private Double mLongitud;
    private ProgressBar vLoading;
    private ImageView vIco;
    private TextView vTitle;
    private TextView vMsg;
    private Button vBtnNext;
    private View vResultPanel;
    /**
     * Null until onBuyTicket runs; saved state relies on this to tell a finished purchase from one
     * still in progress.
     */
    private Ticket mTicket;
    /**
     * Id of the purchase request made on the device, reused by every status poll so the polls
     * refer to that one request.
     */
    private String mAppTransactionId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set through newInstance; a fragment built any other way has no
        // arguments Bundle, and these reads throw.
        mPlate = (Matricula) getArguments().getSerializable(ARG_PLATE);
        mMins = getArguments().getInt(ARG_MINS);
        mTime = (Calendar) getArguments().getSerializable(ARG_TIME);
        mCost = getArguments().getFloat(ARG_COST);
        mPlazaId = getArguments().getString(ARG_PLAZA_ID);
        mLatitud = (Double) getArguments().getSerializable(ARG_LATITUD);
        mLongitud = (Double) getArguments().getSerializable(ARG_LONGITUD);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved each time; mTicket is still null while the purchase is pending,
        // and onActivityCreated uses that to choose how to resume.
        outState.putString(STATE_TRANSACTION_ID, mAppTransactionId);
        outState.putSerializable(STATE_TICKET, mTicket);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_buy_loading, container, false);
        vLoading = (ProgressBar) v.findViewById(R.id.vLoading);
        vIco = (ImageView) v.findViewById(R.id.vIco);
        vTitle = (TextView) v.findViewById(R.id.vTitle);
        vMsg = (TextView) v.findViewById(R.id.vMsg);
        vBtnNext = (Button) v.findViewById(R.id.vBtnNext);
        vResultPanel = v.findViewById(R.id.vResultPanel);
        vBtnNext.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty state set in the ColorStateList matches every state, so the button background
        // is tinted white whether pressed, disabled or idle.
        final AppCompatButton v = (AppCompatButton) getView().findViewById(R.id.vBtnNext);
        final ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{Color.WHITE});
        v.setSupportBackgroundTintList(csl);

        // Progress drawable without intrinsic padding, tinted with the app's
        // indeterminate-progress colour.
        IndeterminateHorizontalProgressDrawable indeterminateDrawable = new IndeterminateHorizontalProgressDrawable(getActivity());
        indeterminateDrawable.setUseIntrinsicPadding(false);
        DrawableCompat.setTint(indeterminateDrawable, getResources().getColor(R.color.progressbar_indeterminate));
        vLoading.setIndeterminateDrawable(indeterminateDrawable);

        Drawable ticketIcon = getResources().getDrawable(R.drawable.ic_ticket_white2);
        DrawableCompat.setTint(ticketIcon, getResources().getColor(R.color.buy_process_status_icon_color));
        Drawable doneIcon = getResources().getDrawable(R.drawable.ic_done_black_48dp);
        DrawableCompat.setTint(doneIcon, getResources().getColor(R.color.buy_process_status_icon_color));

        // Layer 0 is the ticket icon shown while buying and layer 1 is the done icon; buySuccess
        // casts the ImageView drawable back to TransitionDrawable, so it has to be set here before
        // buySuccess runs.
        Drawable[] layers = new Drawable[2];
        layers[0] = ticketIcon;
        layers[1] = doneIcon;

        TransitionDrawable transition = new TransitionDrawable(layers);
        vIco.setImageResource(0);
        vIco.setImageDrawable(transition);

        // Initial buying state: the summary is hidden but keeps its space (INVISIBLE), and the
        // title and message name the app.
        vResultPanel.setVisibility(View.INVISIBLE);
        vTitle.setText(R.string.buy_ticket_title_buying);
        vMsg.setText(String.format(getString(R.string.buy_ticket_msg_buying), getString(R.string.app_name)));

        // A new request is sent only the first time. A recreated fragment shows the ticket already
        // bought, or polls the request that was already sent, so the ticket is not bought twice.
        if (savedInstanceState == null) {
            doSolicitarEstacionamiento();
        } else if (savedInstanceState.getSerializable(STATE_TICKET) != null) {
            mTicket = (Ticket) savedInstanceState.getSerializable(STATE_TICKET);
            buySuccess(mTicket);
        } else {
            mAppTransactionId = savedInstanceState.getString(STATE_TRANSACTION_ID);
            doQueryTicket(SessionStore.getPhone(getActivity()), mAppTransactionId, Installation.id(getActivity()));
        }
    }

    private void doSolicitarDummy() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Ticket t = new Ticket();
                Calendar cal = Calendar.getInstance();
                t.ticketId = String.valueOf(cal.getTimeInMillis());
                Calendar tmp = (Calendar) cal.clone();
                t.start = tmp.getTime();
                tmp = (Calendar) cal.clone();
                tmp.add(Calendar.MINUTE, 3);
                t.end = tmp.getTime();
                t.plate = "SAN 1234";
                t.costo = String.valueOf(mCost);
                t.plazaLbl = "A18";
                t.plazaId = "18";
                onBuyTicket(t);
            }
        }, 5000);
    }

    /**
     * Sends the purchase request and, once the server accepts it, starts polling its status
     * through doQueryTicket. The transaction id is the current time in milliseconds as a decimal
     * string. It is stored in mAppTransactionId before the request goes out, so saved state
     * already holds it while the reply is pending.
     */
    private void doSolicitarEstacionamiento() {
        final String phone = SessionStore.getPhone(getActivity());
        final String appTransactionId = String.valueOf(Calendar.getInstance().getTimeInMillis());
        mAppTransactionId = appTransactionId;
        final String deviceId = Installation.id(getActivity());
        // The start is sent as an hour string built from mTime with Consts.SDF_HOUR_OF_DAY_MIN,
        // together with the duration in minutes and the space id, which may be null.
        SolicitarEstacionamientoAction.Builder builder = new SolicitarEstacionamientoAction.Builder()
                .phone(phone)
                .appTransactionId(appTransactionId)
                .deviceId(deviceId)
                .plate(mPlate.getVal())
                .minutes(mMins)
                .plaza(mPlazaId)
                .hour(Consts.SDF_HOUR_OF_DAY_MIN.format(mTime.getTime()));
        // Coordinates are added only for this flavor; other builds send the request without them.
        if (AppUtils.isDondeEstacionoFlavor()) {
            builder.latitud(mLatitud);
            builder.longitud(mLongitud);
        }
        ApiService.requestTicket(builder, new AsyncCallback<SolicitarEstacionamientoResult>(getActivity()) {
            @Override
            protected void onSuccess(SolicitarEstacionamientoResult result) {
                // A reply to a fragment that has left its activity is dropped; after recreation
                // the new fragment polls the same request.
                if (getActivity() == null) {
                    return;
                }
                // The log pairs the id made on the device with the id in the reply, but the
                // polling below keys on the device's id.
                Logger.v(tag, String.format("Request Ticket success %s is %s", appTransactionId, result.transactionId));
                doQueryTicket(phone, appTransactionId, deviceId);
            }

            // When AsyncCallback reports a failed operation through this hook, the whole activity
            // is closed; the null check covers a fragment that has already been detached.
            @Override
            protected void onServiceOperationFailOK() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Asks for the status of one transaction and acts on it: ERROR shows a blocking dialog, OK
     * completes the purchase, and any other status schedules the same query again. The three ids
     * are passed in rather than read again, so each retry repeats exactly the first query.
     */
    private void doQueryTicket(final String phone, final String appTransactionId, final String deviceId) {
        CheckTicketAction.Builder builder = new CheckTicketAction.Builder()
                .phone(phone)
                .appTransactionId(appTransactionId)
                .deviceId(deviceId);
        ApiService.checkTicket(builder, new AsyncCallback<CheckTicketResult>(getContext()) {
            @Override
            protected void onSuccess(CheckTicketResult result) {
                if (getActivity() == null) {
                    return;
                }
                Logger.v(tag, String.format("Ticket %s is %s", appTransactionId, result.transactionStatus));
                // Statuses are compared ignoring case, so "ok" counts as OK; a null status matches
                // neither and falls through to the retry branch.
                if ("ERROR".equalsIgnoreCase(result.transactionStatus)) {
                    // The dialog cannot be cancelled, so the only way out is ACEPTAR, which closes
                    // the activity after the server's error text has been shown.
                    new MaterialDialog.Builder(getActivity())
                            .theme(Theme.LIGHT)
                            .contentColor(Color.BLACK)
                            .backgroundColorRes(R.color.white)
                            .title("TICKET NO COMPRADO")
                            .content(result.error)
                            .cancelable(false)
                            .positiveText("ACEPTAR")
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    getActivity().finish();
                                }
                            })
                            .show();
                } else if ("OK".equalsIgnoreCase(result.transactionStatus)) {
                    Ticket ticket = result.getTicket();
                    onBuyTicket(ticket);
                } else {
                    // still pending: poll again
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doQueryTicket(phone, appTransactionId, deviceId);
                        }
                    }, 2000);
                }
            }

            @Override
            protected void onServiceOperationFailOK() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Completes a purchase by registering alarms, storing the ticket and showing the summary.
     * Alarms are set only for times still ahead of now, so a ticket whose start has already passed
     * gets only an end alarm, and alarmStartId then keeps the value the Ticket already had. Each
     * alarm takes a fresh number from AlarmCount, which is also its PendingIntent request code.
     */
    private void onBuyTicket(Ticket t) {
        //schedule alarms for ticket start and end
        Calendar now = Calendar.getInstance();
        Calendar cal = t.getStartDate();
        if (cal.after(now)) {
            t.alarmStartId = AlarmCount.getNextCounter(getActivity());
            configureTicketAlarm(t.ticketId, cal, t.alarmStartId);
        }
        cal = t.getEndDate();
        if (cal.after(now)) {
            t.alarmEndId = AlarmCount.getNextCounter(getActivity());
            configureTicketAlarm(t.ticketId, cal, t.alarmEndId);
        }

        // Saved after the alarm ids are filled in, so the stored record carries them; mTicket is
        // then set so saved state and the Next button see the ticket.
        t.save();
        mTicket = t;
        buySuccess(t);
    }

    /**
     * Schedules one wake-up broadcast to AlarmTicketsReceiver that carries the alarm id and the
     * ticket id as extras.
     */
    private void configureTicketAlarm(String ticketId, Calendar alarmTrigger, int alarmId) {
        Intent alarmIntent = new Intent(getActivity(), AlarmTicketsReceiver.class);
        alarmIntent.setAction("tpc.mobile.t2parking.dondeestaciono.ALAR_TICKET");
        alarmIntent.putExtra("alarmId", alarmId);
        alarmIntent.putExtra("ticketId", ticketId);
        // The category joins both ids as text, so ticket "T9" with alarm 4 gives "T94", and
        // alarmId is also the request code; getBroadcast with flags 0 hands back an existing
        // PendingIntent for a matching intent and request code, so these values keep the alarms
        // apart.
        alarmIntent.addCategory(String.valueOf(ticketId + alarmId));
        //pendingIntent with requestCode
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), alarmId, alarmIntent, 0);
        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // Converts the wall-clock target into a delay, adds one second, and places it on the
        // elapsed-realtime clock; a trigger 10 minutes ahead fires 601000 ms after the current
        // elapsedRealtime. This clock is not moved when the device time is changed.
        long tiggerAtMillis = alarmTrigger.getTimeInMillis() - Calendar.getInstance().getTimeInMillis() + 1000;
        // From KitKat on, the system may defer alarms set with set(), so setExact is used there to
        // keep the time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + tiggerAtMillis, pendingIntent);
        } else {
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + tiggerAtMillis, pendingIntent);
        }
        Log.v("AlarmsActivity", "Register Alarm for ticket " + ticketId + " alarmId=" + alarmId + " " +
                Consts.SDF_TICKETS_COMPLETE.format(alarmTrigger.getTime()));
    }

    /**
     * Switches the screen to the purchased state. Plate and minutes come from the arguments, while
     * cost, start, end and space come from the ticket.
     */
    private void buySuccess(Ticket t) {
        vLoading.setVisibility(View.INVISIBLE);
        vTitle.setText(R.string.buy_ticket_title_buyed);
        vMsg.setText(String.format(getString(R.string.buy_ticket_msg_buyed), getString(R.string.app_name)));
        vMsg.setVisibility(View.VISIBLE);
        vBtnNext.setVisibility(View.VISIBLE);
        vResultPanel.setVisibility(View.VISIBLE);
        // Cross-fades over 200 ms from the ticket layer to the done layer.
        final TransitionDrawable td = (TransitionDrawable) vIco.getDrawable();
        td.setCrossFadeEnabled(true);
        td.startTransition(200);
        View v = getView();
        PlateView vPlate = (PlateView) v.findViewById(R.id.vPlate);
        vPlate.setPlateVal(mPlate.getVal());
        vPlate.getPlateLbl().setText(mPlate.lbl);
        TextView vMins = (TextView) v.findViewById(R.id.vMins);
        vMins.setText(String.format(getString(R.string.buy_confirm_mins), mMins));

        TextView vAmount = (TextView) v.findViewById(R.id.vAmount);
        String buyCurrency = getString(R.string.app_default_currency);
        // costo is text and must parse as a float; "3.5" is shown as "3.50". The format uses the
        // default locale, so the decimal separator may be a comma.
        String valor = String.format("%.2f", Float.valueOf(t.costo));
        String costoConfirmation = String.format(getString(R.string.buy_confirm_cost), buyCurrency, valor);
        vAmount.setText(costoConfirmation);

        TextView vInit = (TextView) v.findViewById(R.id.vInit);
        String init = Consts.SDF_HOUR_OF_DAY_MIN.format(t.getStartDate().getTime());
        vInit.setText(String.format(getString(R.string.buy_confirm_init), init));

        TextView vEnd = (TextView) v.findViewById(R.id.vEnd);
        String end = Consts.SDF_HOUR_OF_DAY_MIN.format(t.getEndDate().getTime());
        vEnd.setText(String.format(getString(R.string.buy_confirm_end), end));

        TextView vPlaza = (TextView) v.findViewById(R.id.vPlaza);
        // The space row is shown only in the two flavors checked here, and only when the ticket
        // has both a space id and a label.
        if (AppUtils.isDondeEstacionoFlavor() || AppUtils.isCntParkingFlavor()) {
            if (t.plazaId == null || t.plazaLbl == null) {
                ViewUtils.gone(vPlaza);
            } else {
                vPlaza.setText(String.format(getString(R.string.buy_confirm_plaza), t.plazaLbl));
                ViewUtils.visible(vPlaza);
            }
        } else {
            ViewUtils.gone(vPlaza);
        }
    }

    @Override
    protected void bindToolbar(Toolbar toolbar) {
        toolbar.setLogo(R.drawable.logo_actionbar_1);
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(null);
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);
        toolbar.getMenu().clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnNext:
                onBuyTicketSuccess();
                break;

            default:
                break;
        }
    }

    /**
     * Wraps the ticket in an Intent under the "ticket" extra for the listener; without a listener
     * the press does nothing.
     */
    private void onBuyTicketSuccess() {
        if (mBuyProccessListener != null) {
            final Intent data = new Intent();
            data.putExtra("ticket", mTicket);
            mBuyProccessListener.onBuyTicketAccepted(data);
        }
    }
}
