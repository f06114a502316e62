/*
 * Runs the home screen: a quick-buy card for the default plate, a card with today's tickets, a
 * remaining-minutes card and a server message card. onCreateView looks up the views and hides the
 * minutes and message cards. onActivityCreated then fills the cards from SessionStore and from
 * asynchronous ApiService calls, and the app flavor decides which cards are used. While the
 * fragment is resumed, two local broadcasts either refresh one ticket row (found by its ticketId
 * tag) or rebuild the whole list. A successful purchase, returned through onActivityResult,
 * appends the new ticket and refreshes the places and the minute balance.
 */
package tpc.mobile.t2parking.dondeestaciono.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.toolbox.ImageLoader;
import com.alteria.utils.ViewUtils;
import com.alteria.utils.bitmaps.ImageWorker;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.DondeEstacionoApp;
import tpc.mobile.t2parking.dondeestaciono.HomeActivity;
import tpc.mobile.t2parking.dondeestaciono.R;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.AsyncCallback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetInitResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetMinutosBolsaResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPlazasResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.GetPriceResult;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.MaterialDialogUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.utils.WorkerUtils;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

/**
 * The host activity must be a HomeActivity, because navigation, purchase and the places result are
 * all reached by casting getActivity().
 */
public class HomeFragment extends PFragment implements View.OnClickListener {

    private PlateView vFastBuyPlate;
    private TextView vFastBuyMins;
    private TextView vFastBuyAmount;
    private Button vBtnFastBuy;

	private CardView vCardTickets;
	private TextView vLblTicketsActive;
	private LinearLayout vTicketsPanel;
	private View vEmptyViewTodayTickets;

	private CardView vCardSucive;
    private CardView vCardVote;

    private ImageWorker mWorkerPromo;
    private CardView vCardMinsDisp;
	private TextView vMinsDispTitle;
	private TextView vMinsCount;
	private Button vBtnSuvice;
	private TextView vSuciveTitle;
	private TextView vSuciveMsg;
	private LinearLayout vShowHistoryPanel;
	private TextView vBtnShowTickets;
	private RelativeLayout vCal;
	private TextView vDay;
	private TextView vMonth;


	/**
	 * Caches the init message once doGetInitMsg succeeds; onActivityCreated checks it so a
	 * recreated view is rebound without a second request.
	 */
	private GetInitResult mInitResult;
	private ImageView vMsgImage;
	private TextView vVoteTitle;
	private TextView vVoteMsg;
	private Button vBtnVote;

	public HomeFragment() {
    }

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, container, false);

        vFastBuyPlate = (PlateView) v.findViewById(R.id.vFastBuyPlate);

        {
            vCardMinsDisp = (CardView) v.findViewById(R.id.vCardMinsDisp);
            vMinsDispTitle = (TextView) v.findViewById(R.id.vMinsDispTitle);
            vMinsCount = (TextView) v.findViewById(R.id.vMinsCount);
            // The minutes card starts hidden with "0". Only the CNT flavor fetches the balance,
            // through loadCardMinsDisp, so in every other flavor the card stays hidden.
            vMinsCount.setText("0");
            ViewUtils.gone(vCardMinsDisp);
        }

		{
            CardView vCardFastBuy = (CardView) v.findViewById(R.id.vCardFastBuy);

            TextView vLbl = (TextView) v.findViewById(R.id.vFastBuyTitle);

            vFastBuyPlate = (PlateView) v.findViewById(R.id.vFastBuyPlate);

            vFastBuyMins = (TextView) v.findViewById(R.id.vFastBuyMins);

            vFastBuyAmount = (TextView) v.findViewById(R.id.vFastBuyAmount);

            vBtnFastBuy = (Button) v.findViewById(R.id.vBtnFastBuy);
            vBtnFastBuy.setOnClickListener(this);
        }

        {
            vCardSucive = (CardView) v.findViewById(R.id.vCardSucive);

			vSuciveTitle = (TextView) v.findViewById(R.id.vSuciveTitle);

			vSuciveMsg = (TextView) v.findViewById(R.id.vSuciveMsg);

			vBtnSuvice = (Button) v.findViewById(R.id.vBtnSuvice);
			vBtnSuvice.setOnClickListener(this);
        }

		{
			vCardTickets = (CardView) v.findViewById(R.id.vCardTickets);
			vLblTicketsActive = (TextView) v.findViewById(R.id.vLblTicketsActive);

			vCal = (RelativeLayout) v.findViewById(R.id.vCal);
			vDay = (TextView) v.findViewById(R.id.vDay);
			vMonth = (TextView) v.findViewById(R.id.vMonth);

			// The empty view and the rows panel are looked up inside the tickets card rather than
			// the whole layout.
			vEmptyViewTodayTickets = vCardTickets.findViewById(R.id.vEmptyViewTodayTickets);

			vTicketsPanel = (LinearLayout) vCardTickets.findViewById(R.id.vTicketsPanel);

			vShowHistoryPanel = (LinearLayout) v.findViewById(R.id.vShowHistoryPanel);
			vBtnShowTickets = (TextView) vCardTickets.findViewById(R.id.vShowTickets);
			vBtnShowTickets.setOnClickListener(this);

        }

        {
            vCardVote = (CardView) v.findViewById(R.id.vCardVote);
            vMsgImage = (ImageView) v.findViewById(R.id.vMsgImage);
            vVoteTitle = (TextView) v.findViewById(R.id.vVoteTitle);

            vVoteMsg = (TextView) v.findViewById(R.id.vVoteMsg);

            vBtnVote = (Button) v.findViewById(R.id.vBtnVote);
            // The message card stays hidden until bindInitMsg decides. vBtnVote gets its click
            // listener only there.
            ViewUtils.gone(vCardVote);
        }

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mWorkerPromo = WorkerUtils.getWorkerPromo(getActivity());

		// The response only updates the price stored in SessionStore. The amount label below is
		// set straight away from whatever is already stored, so this answer does not rebind it.
		ApiService.getPrice(new AsyncCallback<GetPriceResult>(getActivity()) {
			@Override
			protected void onSuccess(GetPriceResult result) {
				SessionStore.setPrice(HomeFragment.this.getActivity() , result.price);
			}
		});

        Matricula m = Matricula.getDefault();
        setDefaultPlate(m, vFastBuyPlate);

		int defaultMins = SessionStore.getDefaultMins(getActivity());
        vFastBuyMins.setText(String.format(getString(R.string.home_fastbuy_minutes), defaultMins));

		float price = SessionStore.getPrice(getActivity());
        // Formats with the default locale, two decimals: 12.5 becomes "12.50", or "12,50" where
        // the comma is the decimal mark.
        String priceFormatted = String.format("%.2f", price);
        String currency = getString(R.string.app_default_currency);
        vFastBuyAmount.setText(String.format(getString(R.string.home_fastbuy_cost), currency, priceFormatted));


		// The Sucive card is hidden for the BuscaPark and CNT flavors; onClick also ignores its
		// button under BuscaPark.
		if(AppUtils.isBuscaParkFlavor() || AppUtils.isCntParkingFlavor())
			ViewUtils.gone(vCardSucive);
        loadCardTickets();

		// BuscaPark never shows the message card. Otherwise a cached result is rebound, or, when
		// there is none, it is fetched.
		if(AppUtils.isBuscaParkFlavor()){
            ViewUtils.gone(vCardVote);
		}
		else if(mInitResult!=null) {
			bindInitMsg(mInitResult);
		}
		else{
			doGetInitMsg();
		}

		if(AppUtils.isCntParkingFlavor()) {
			loadCardMinsDisp();
		}
	}

	private void loadCardMinsDisp() {
		String phone = SessionStore.getPhone(getActivity());
		// On success the balance from getMinDisp is written into the minutes card, which makes the
		// card visible.
		ApiService.getMinutosBolas(phone, new AsyncCallback<GetMinutosBolsaResult>(getActivity()) {
			@Override
			protected void onSuccess(GetMinutosBolsaResult result) {
				int mins = result.getMinDisp();
				bindMinsDisp(mins);
			}
		});
	}

	private void bindMinsDisp(int mins) {
		// Concatenating turns the int into text; passing a bare int to setText would be read as a
		// string resource id.
		vMinsCount.setText("" + mins);
		ViewUtils.visible(vCardMinsDisp);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Receivers are live only between onResume and onPause, so broadcasts sent while paused
		// are missed; updateTicketsIfNeeded catches up on resume.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiverTicketsUpdates, new IntentFilter(Consts.IntentAction.BUY_TICKET_DAY_UPDATE));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiverClearTickets, new IntentFilter(Consts.IntentAction.CLEAR_TICKETS_DAY));
		updateTicketsIfNeeded();
	}

	/**
	 * Rebuilds the list only if at least one of today's tickets reports isNotUpdated; the scan
	 * stops at the first one. An empty list triggers no rebuild.
	 */
	private void updateTicketsIfNeeded() {
		List<Ticket> tickets = Ticket.getTodayTickets();
		boolean needUpdate = false;
		for (Ticket t : tickets) {
			if(t.isNotUpdated()){
				needUpdate = true;
				break;
			}
		}
		if(needUpdate){
			updateAllTodayTickets();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverTicketsUpdates);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiverClearTickets);
	}

	private void loadCardTickets() {
		// Reads today's tickets from the Ticket store and redraws the date badge. bindCardTickets
		// then clears the panel and adds the rows again.
		List<Ticket> tickets = Ticket.getTodayTickets();
		Date now = Calendar.getInstance().getTime();
		vDay.setText(Consts.SDF_DAY.format(now));
		vMonth.setText(Consts.SDF_MONTH.format(now).toUpperCase());

		vTicketsPanel.removeAllViews();
		bindCardTickets(tickets);

	}

	private void bindCardTickets(List<Ticket> tickets) {
		Date now = Calendar.getInstance().getTime();
		vDay.setText(Consts.SDF_DAY.format(now));
		vMonth.setText(Consts.SDF_MONTH.format(now).toUpperCase());

		vTicketsPanel.removeAllViews();
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		// With no tickets the "show history" link is hidden and the empty view shown; otherwise
		// each ticket gets one row, in list order.
		if (tickets.isEmpty()) {
			ViewUtils.gone(vShowHistoryPanel);
			ViewUtils.visible(vEmptyViewTodayTickets);
		} else {
			ViewUtils.visible(vShowHistoryPanel);
			for (Ticket td : tickets) {
				addTodayTicket(vTicketsPanel, td, layoutInflater);
			}
			ViewUtils.gone(vEmptyViewTodayTickets);
		}
	}

	/**
	 * Full reload from the store, used both by the clear broadcast and by updateTicketsIfNeeded.
	 */
	private void updateAllTodayTickets() {
		loadCardTickets();
	}

	private void addTodayTicket(LinearLayout vTicketsPanel, Ticket ticket, LayoutInflater inflater) {
		// Inflated with no parent, so the row's own layout_* attributes are dropped and addView
		// gives it default LinearLayout parameters.
		View vRow = inflater.inflate(R.layout.row_home_state_tickets, null);

		PlateView vPlate = (PlateView) vRow.findViewById(R.id.vPlate);
		TextView vInit = (TextView) vRow.findViewById(R.id.vInit);
		TextView vEnd = (TextView) vRow.findViewById(R.id.vEnd);
		TextView vState = (TextView) vRow.findViewById(R.id.vState);
		TextView vPlazaLbl = (TextView) vRow.findViewById(R.id.vPlazaLbl);
		TextView vPlaza = (TextView) vRow.findViewById(R.id.vPlaza);

		vPlate.setPlateVal(ticket.plate);
		vInit.setText(String.format(getString(R.string.home_tickets_init), Consts.SDF_HOUR_OF_DAY_MIN.format(ticket.start)));
		vEnd.setText(String.format(getString(R.string.home_tickets_fin), Consts.SDF_HOUR_OF_DAY_MIN.format(ticket.end)));

		// The place line is shown only when both plazaId and plazaLbl are set.
		if(ticket.plazaId!=null && ticket.plazaLbl!=null) {
			vPlaza.setText(ticket.plazaLbl);
			ViewUtils.visible(vPlaza, vPlazaLbl);
		}
		else {
			ViewUtils.gone(vPlaza, vPlazaLbl);
		}

		// Status -1 means scheduled, 0 running and 1 finished, each with its own text and color.
		// Any other value leaves the label as inflated.
		int state = ticket.getStatusInt();
		switch (state) {
			case -1:
				vState.setText(R.string.home_today_tickets_state_programado);
				vState.setBackgroundColor(getActivity().getResources().getColor(R.color.tickets_status_future));
				break;
			case 0:
				vState.setText(R.string.home_today_tickets_state_activo);
				vState.setBackgroundColor(getActivity().getResources().getColor(R.color.tickets_status_running));
				break;
			case 1:
				vState.setText(R.string.home_today_tickets_state_finalizado);
				vState.setBackgroundColor(getActivity().getResources().getColor(R.color.tickets_status_finish));
				break;
		}

		// The ticketId tag is how mReceiverTicketsUpdates and updateTicketData find this row
		// later.
		vRow.setTag(ticket.ticketId);

		vTicketsPanel.addView(vRow);
	}

	/**
	 * Reloads the ticket by the row's tag and redraws only the state label and color; plate, times
	 * and place stay as first drawn. A missing tag or an unknown ticket changes nothing.
	 */
	private void updateTicketData(View vRow) {
		String ticketId = (String) vRow.getTag();
		if(ticketId!=null) {
			Ticket ticket = Ticket.getBy(ticketId);
			if(ticket!=null) {
				Logger.v("HomeFragment", "Updating ticket status " + ticketId);
				TextView vState = (TextView) vRow.findViewById(R.id.vState);

			 	// Same status-to-label mapping as addTodayTicket.
			 	int state = ticket.getStatusInt();
			 	switch (state){
			 	case -1:
			 		vState.setText(R.string.home_today_tickets_state_programado);
			 		vState.setBackgroundColor(getActivity().getResources().getColor(R.color.tickets_status_future));
			 		break;

			 	case 0:
			 		vState.setText(R.string.home_today_tickets_state_activo);
			 		vState.setBackgroundColor(getActivity().getResources().getColor(R.color.tickets_status_running));
			 		break;

			 	case 1:
			 		vState.setText(R.string.home_today_tickets_state_finalizado);
			 		vState.setBackgroundColor(getActivity().getResources().getColor(R.color.tickets_status_finish));
			 		break;
			 	}
			}
		}
	}

	/**
	 * Handles BUY_TICKET_DAY_UPDATE: reads the "ticketId" extra and refreshes every row whose tag
	 * equals it. Rows without a tag are skipped, and a missing extra matches no row, because
	 * equals(null) is false.
	 */
	BroadcastReceiver mReceiverTicketsUpdates = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String ticketId = intent.getStringExtra("ticketId");
			Logger.v("HomeFragment", "find View Child tag=" + ticketId);

			int childCount = vTicketsPanel.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View vChild = vTicketsPanel.getChildAt(i);
				if (vChild.getTag() != null) {
					String tag = (String) vChild.getTag();
					Logger.v("HomeFragment", "View Child tag" + tag);
					if (tag.equals(ticketId)) {
						updateTicketData(vChild);
					}
				}
			}
		}

	};

	/**
	 * Handles CLEAR_TICKETS_DAY by rebuilding the whole list from the store.
	 */
	BroadcastReceiver mReceiverClearTickets = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateAllTodayTickets();
		}

	};

	/**
	 * Shows the plate's value and writes its lbl field into the plate view's label.
	 */
	private void setDefaultPlate(Matricula m, PlateView vPlate) {
		vPlate.setPlateVal(m.getVal());
		vPlate.getPlateLbl().setText(m.lbl);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The history link and the Sucive button navigate through the
        // HomeActivity host.
        switch (v.getId()) {

            case R.id.vBtnFastBuy:
                doFastPay();
				break;

			case R.id.vShowTickets:
				((HomeActivity) getActivity()).goToHistory();
				break;

			case R.id.vBtnSuvice:
				if(!AppUtils.isBuscaParkFlavor())
					((HomeActivity)getActivity()).goToSucive();
				break;
		}
	}

	/**
	 * Under the CNT flavor it first asks the server for the balance and refreshes the minutes
	 * card. It buys only when result.minutos is above zero, and otherwise shows a no-minutes
	 * dialog. Other flavors buy at once.
	 */
	private void doFastPay() {
		if(AppUtils.isCntParkingFlavor()){
			String phone = SessionStore.getPhone(getActivity());
			ApiService.getMinutosBolas(phone, new AsyncCallback<GetMinutosBolsaResult>(getActivity()) {
				@Override
				protected void onSuccess(GetMinutosBolsaResult result) {
					bindMinsDisp(result.getMinDisp());
					if(result.minutos>0){
						doFastPayImpl();
					}
					else{
						MaterialDialogUtils.showAcceptMsg(HomeFragment.this.getActivity(), R.string.buy_ticket_no_mins);
					}
				}
			});
		}
		else{
			doFastPayImpl();
		}

	}

	private void doFastPayImpl() {
		Matricula m = Matricula.getDefault();
		Calendar time = Calendar.getInstance();
		int mins = SessionStore.getDefaultMins(getActivity());
		float pricePer30Mins = SessionStore.getPrice(getActivity());
		// Total is the stored price, taken as the cost of one step, times mins divided by
		// Consts.BUY_STEP_MINS. HomeActivity receives this fragment, the default plate, the
		// current time, the minutes, the unit price and the total.
		float price = pricePer30Mins * (mins/Consts.BUY_STEP_MINS);
		((HomeActivity)getActivity()).doBuyWithoutPlaza(this, m, time, mins, pricePer30Mins, price);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.v(getClass().getSimpleName(), "onActivityResult");
		// Only request code BUY_TICKET with RESULT_OK is handled. The ticket list, places and balance
		// are all refreshed.
		if(Consts.Requests.BUY_TICKET==requestCode && Activity.RESULT_OK==resultCode){
			updateTodayTickets(data);
			updatePlazas();
			updateMinsDispIfNeeded();
		}
	}

	/**
	 * Public refresh of the minutes card; it does nothing outside the CNT flavor.
	 */
	public void updateMinsDispIfNeeded() {
		if(AppUtils.isCntParkingFlavor()) {
			String phone = SessionStore.getPhone(getActivity());
			ApiService.getMinutosBolas(phone, new AsyncCallback<GetMinutosBolsaResult>(getActivity()) {
				@Override
				protected void onSuccess(GetMinutosBolsaResult result) {
					bindMinsDisp(result.getMinDisp());
				}
			});
		}
	}

	/**
	 * Stores the fresh places result on HomeActivity.mResult; no view in this fragment changes.
	 */
	private void updatePlazas() {
		ApiService.getPlazas(new AsyncCallback<GetPlazasResult>(getActivity()) {
			@Override
			protected void onSuccess(GetPlazasResult result) {
				((HomeActivity)HomeFragment.this.getActivity()).mResult = result;
			}
		});
	}

	/**
	 * Expects a serializable "ticket" extra and appends one row without clearing or re-sorting the
	 * panel. It then re-reads the store only to toggle the empty view and the history link.
	 */
	public void updateTodayTickets(Intent data) {
		Ticket ticket = (Ticket) data.getSerializableExtra("ticket");
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		addTodayTicket(vTicketsPanel, ticket, layoutInflater);

		List<Ticket> tickets = Ticket.getTodayTickets();
		if (tickets.isEmpty()) {
			ViewUtils.gone(vShowHistoryPanel);
			ViewUtils.visible(vEmptyViewTodayTickets);
		} else {
			ViewUtils.visible(vShowHistoryPanel);
			ViewUtils.gone(vEmptyViewTodayTickets);
		}
	}

	public void invalidateTodayTickets() {
	}

	/**
	 * Re-reads the default plate and rebinds the quick-buy plate view.
	 */
	public void refreshPlates() {
		Matricula m = Matricula.getDefault();
		setDefaultPlate(m, vFastBuyPlate);
	}

	/**
	 * Re-reads the default minutes and rewrites the quick-buy minutes label.
	 */
	public void refreshDefaultTime() {
		int defaultMins = SessionStore.getDefaultMins(getActivity());
		vFastBuyMins.setText(String.format(getString(R.string.home_fastbuy_minutes), defaultMins));
	}

	/**
	 * Caches and binds the init message on success. onError is overridden with an empty body, so a
	 * failure leaves the message card as it was, hidden since onCreateView, and reports nothing.
	 */
	public void doGetInitMsg() {
		ApiService.getInitMsg(new AsyncCallback<GetInitResult>(getActivity()) {
			@Override
			protected void onSuccess(GetInitResult result) {
				mInitResult = result;
				bindInitMsg(result);
			}

			@Override
			public void onError(String msg, MaterialDialog.ButtonCallback callback) {
				//nothing
			}
		});
	}

	/**
	 * A null message hides the card. Otherwise the image is loaded through the app's Volley
	 * ImageLoader, with msg_preview_image as both placeholder and error image. The action button
	 * appears only when both actionBtn and actionUrl are set, and a tap opens actionUrl with
	 * ACTION_VIEW.
	 */
	private void bindInitMsg(GetInitResult resultInit) {
		// Final so the anonymous click listener can capture it.
		final GetInitResult.MsgInit message = resultInit.message;
		if(message!=null) {
			if(message.imageUrl!=null){
				DondeEstacionoApp.getInstance()
						.getImageLoader()
						.get(message.imageUrl,
								ImageLoader.getImageListener(vMsgImage,
										R.drawable.msg_preview_image,
										R.drawable.msg_preview_image));
				ViewUtils.visible(vMsgImage);
			}
			else{
				ViewUtils.gone(vMsgImage);
			}

			vVoteTitle.setText(message.title);
			vVoteMsg.setText(message.message);

			if(message.actionBtn!=null && message.actionUrl!=null) {
				vBtnVote.setText(message.actionBtn);
				vBtnVote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.actionUrl));
						startActivity(browserIntent);
					}
				});
				ViewUtils.visible(vBtnVote);
			}
			else {
				ViewUtils.gone(vBtnVote);
			}

			ViewUtils.visible(vCardVote);
		}
		else{
			ViewUtils.gone(vCardVote);
		}
	}
}
