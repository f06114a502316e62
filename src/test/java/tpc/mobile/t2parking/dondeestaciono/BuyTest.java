/*
 * Drives HomeActivity's buy tab end to end against the stub backend. signIn stores a validated
 * phone with two plates and opens the tab. Tests then set a start time through the real time
 * picker, adjust the minutes, pick a plaza in the free-plazas dialog and confirm it. They follow
 * BuyProcessActivity to its result, alarms and the ticket handed back to Home. Static helpers find
 * pager pages by the pager adapter's tag and wait on asynchronous replies. Further tests cover
 * recreation of the confirm dialog and the purchase screen, refusals outside the paid window, no
 * free plazas, and a plaza taken before confirming.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** Buying a ticket on the buy tab, and the tab's refusals. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

	private final StubBackend backend = Device.backend();
	private HomeActivity home;
	private View buy;

	@Before
	public void signIn() {
		// The first plate, SBC 1234, is saved as the default, and the spinner assertions rely on
		// it.
		Device.validated("099123456", "SBC 1234", "Mi auto", "SAB 1234", "Moto");
		openBuyTab();
	}

	private void openBuyTab() {
		home = Device.start(HomeActivity.class);
		// Waits until the price fetched from the backend is stored, before the tab is used.
		Device.idleUntil(() -> SessionStore.getPrice(home) > 0);
		ArrayList<View> tabs = new ArrayList<>();
		// Finds the tab by its label text, not by position in the tab host.
		home.findViewById(R.id.materialTabHost).findViewsWithText(tabs, home.getString(R.string.tab_buy), View.FIND_VIEWS_WITH_TEXT);
		tabs.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The buy page is the pager's third page; its view is kept for the helpers that tap and
		// read it.
		buy = page(home, 2).getView();
	}

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	static Fragment page(HomeActivity home, int position) {
		// The tag format is the one FragmentPagerAdapter gives its pages; the result is null for a
		// page not yet made.
		return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + position);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Idles the main looper (moving its clock, for the app's delayed polls) until the condition holds. */
	static void until(BooleanSupplier condition) {
		Device.idleUntil(() -> {
			// idleFor moves the looper's clock 500 ms on each pass, so the app's delayed polls
			// fire; idleUntil still gives up after ten real seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	static MaterialDialog shownDialog() {
		// Waits for a dialog that is both made and showing; the caller gets it as a
		// MaterialDialog.
		Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks a row of the free plazas list as a tap would, and returns the confirm dialog's view, if one shows. */
	static View pickPlaza(HomeActivity home, String label) {
		MaterialDialog list = shownDialog();
		ListView lv = list.getListView();
		// Rows are built from the adapter rather than taken from the list's children, so the match
		// does not depend on which rows were laid out; suffix matching lets "A02" match the full
		// row title.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.vPlazaName)).getText().toString().endsWith(label)) {
				lv.performItemClick(row, i, i);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CONFIRM_BUY_DIALOG");
		// Null when no confirm dialog appeared, for example when no row matched.
		return confirm == null ? null : ((MaterialDialog) confirm.getDialog()).getCustomView();
	}

	static void confirm(HomeActivity home) {
		// Taps the positive button of the confirm dialog that pickPlaza left open, which starts
		// the purchase.
		DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("CONFIRM_BUY_DIALOG");
		((MaterialDialog) confirm.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
	}

	/** Taps the start time and sets the picker's dial as the user would, then OK. */
	private void pickStart(int hour, int minute) {
		buy.findViewById(R.id.vInit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog tpd = (TimePickerDialog) home.getFragmentManager().findFragmentByTag("Timepickerdialog");
		List<View> all = new ArrayList<>();
		all.add(tpd.getView());
		// A breadth-first walk over the picker's views; an index loop is used because the list
		// grows while it is walked, which an iterator would reject.
		for (int i = 0; i < all.size(); i++) {
			View v = all.get(i);
			if (v instanceof RadialPickerLayout) {
				((RadialPickerLayout) v).setTime(hour, minute);
			} else if (v instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
					all.add(((ViewGroup) v).getChildAt(c));
				}
			}
		}
		// The OK button's id comes from the picker library's own resources.
		tpd.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void buyingAPlateAtElevenForNinetyMinutesEndsOnHomesTodayCard() {
		Spinner plates = (Spinner) buy.findViewById(R.id.vSpinnerPlates);
		// The spinner's default is the first saved plate, whose value is stored without the space.
		assertEquals("SBC1234", ((Matricula) plates.getSelectedItem()).getVal());
		pickStart(11, 0);
		assertEquals("11:00", text(buy, R.id.vInit));
		buy.findViewById(R.id.vBtnAdd).performClick();
		buy.findViewById(R.id.vBtnAdd).performClick();
		// The default 30 minutes plus two taps of 30 gives 90.
		assertEquals("90", text(buy, R.id.vMins));

		buy.findViewById(R.id.vBtnBuy).performClick();
		View confirm = pickPlaza(home, "A02");
		// 11:00 plus 90 minutes ends at 12:30, and the cost shown is 84.00; commas become dots so
		// a locale's decimal comma does not break the match.
		assertEquals("SBC  1234\nMi auto\nMinutos: 90\nCosto: $ 84.00\nInicio: 11:00\nFin: 12:30\nPlaza: A02\n",
				Device.screenText(confirm).replace(',', '.'));
		confirm(home);

		// Device.next waits for the start intent and builds the activity from it, as Android
		// would.
		BuyProcessActivity process = Device.next(home, BuyProcessActivity.class);
		assertEquals("SBC1234", ((Matricula) process.getIntent().getSerializableExtra("plate")).getVal());
		View result = process.getSupportFragmentManager().findFragmentByTag(BuyProcessActivity.TAG_BUY_LOADING).getView();
		until(() -> result.findViewById(R.id.vBtnNext).getVisibility() == View.VISIBLE);
		assertEquals(process.getString(R.string.buy_ticket_title_buyed), text(result, R.id.vTitle));
		assertEquals("Inicio: 11:00", text(result, R.id.vInit));
		assertEquals("Fin: 12:30", text(result, R.id.vEnd));
		assertEquals("Plaza: A02", text(result, R.id.vPlaza));
		// A02 is plaza "2" on the stub, and the purchase marked it busy.
		assertEquals("BUSY", backend.plazaState("2"));

		// Bought before 11:00: an alarm for its start and one for its end.
		Ticket ticket = Ticket.getTodayTickets().get(0);
		// Each scheduled alarm's saved intent must target AlarmTicketsReceiver and carry the
		// bought ticket's id.
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(process.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(AlarmTicketsReceiver.class.getName(), fired.getComponent().getClassName());
			assertEquals(ticket.ticketId, fired.getStringExtra("ticketId"));
		}

		result.findViewById(R.id.vBtnNext).performClick();
		assertTrue(process.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
		// Robolectric does not route the result back to Home, so it is handed over as Android
		// would on return.
		shadowOf(home).receiveResult(process.getIntent(), Activity.RESULT_OK, shadowOf(process).getResultIntent());
		// Page 1 is Home's tab, whose today card must now show the one bought ticket.
		View card = page(home, 1).getView().findViewById(R.id.vTicketsPanel);
		assertEquals(1, ((ViewGroup) card).getChildCount());
		assertTrue(Device.screenText(card).contains("SBC  1234\n"));
		assertTrue(Device.screenText(card).contains("Inicio: 11:00\nFin: 12:30\n"));
	}

	@Test
	public void theConfirmDialogKeepsItsPurchaseWhenRecreated() {
		pickStart(11, 0);
		buy.findViewById(R.id.vBtnBuy).performClick();
		pickPlaza(home, "A02");
		HomeActivity again = Device.recreate(home);
		DialogFragment confirm = (DialogFragment) again.getSupportFragmentManager().findFragmentByTag("CONFIRM_BUY_DIALOG");
		String shown = Device.screenText(((MaterialDialog) confirm.getDialog()).getCustomView());
		// With no minutes added, the default 30 gives an end of 11:30; the recreated dialog must
		// show the same purchase.
		assertTrue(shown, shown.contains("SBC  1234\nMi auto\nMinutos: 30\n") && shown.contains("Inicio: 11:00\nFin: 11:30\nPlaza: A02\n"));
	}

	@Test
	public void recreatingThePurchaseScreenBuysOnceAndStillHandsTheTicketBack() {
		pickStart(11, 0);
		buy.findViewById(R.id.vBtnBuy).performClick();
		pickPlaza(home, "A02");
		confirm(home);
		// Recreated right after it starts; a single child in the container shows the result
		// fragment was not added twice.
		BuyProcessActivity process = Device.recreate(Device.next(home, BuyProcessActivity.class));
		assertEquals(1, ((ViewGroup) process.findViewById(R.id.vContainer)).getChildCount());
		until(() -> process.findViewById(R.id.vBtnNext).getVisibility() == View.VISIBLE);
		// Only the looper's clock is faked, so this waits a real second by the system time.
		long answered = System.currentTimeMillis() + 1000;
		until(() -> System.currentTimeMillis() > answered); // the first screen's own request is answered by now

		BuyProcessActivity again = Device.recreate(process);
		until(() -> again.findViewById(R.id.vBtnNext).getVisibility() == View.VISIBLE);
		assertEquals("Plaza: A02", text(again.findViewById(R.id.vContainer), R.id.vPlaza));
		// Both screens ran, but only one ticket is stored today.
		assertEquals(1, Ticket.getTodayTickets().size());
		again.findViewById(R.id.vBtnNext).performClick();
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
	}

	@Test
	public void buyTabRefusesStartsOutsideThePaidWindowAndEndsPastHalfPastSix() {
		// 9:00 is before 10:00 and 18:15 is after 18:00, so both are refused with their toasts;
		// 17:30 is accepted.
		pickStart(9, 0);
		assertEquals(String.format(home.getString(R.string.buy_validate_hour_init_minium), "10:00"), ShadowToast.getTextOfLatestToast());
		pickStart(18, 15);
		assertEquals(String.format(home.getString(R.string.buy_validate_hour_init_maximun), "18:00"), ShadowToast.getTextOfLatestToast());
		pickStart(17, 30);
		assertEquals("17:30", text(buy, R.id.vInit));

		// The minutes cannot go below 30; one tap up gives 60, an end of 18:30.
		buy.findViewById(R.id.vBtnSub).performClick();
		assertEquals("30", text(buy, R.id.vMins));
		buy.findViewById(R.id.vBtnAdd).performClick();
		assertEquals("60", text(buy, R.id.vMins));
		// A further 30 minutes would end at 19:00, so the minutes stay at 60 and a refusal toast
		// naming 18:00 shows.
		buy.findViewById(R.id.vBtnAdd).performClick();
		assertEquals("60", text(buy, R.id.vMins));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("18:00"));
	}

	@Test
	public void noFreePlazasShowsTheAppsMessage() {
		// These four plazas are marked busy, and the test then expects the app's no-plazas message
		// instead of a list.
		for (String id : new String[]{"1", "2", "4", "6"}) {
			backend.setPlazaState(id, "BUSY");
		}
		openBuyTab(); // a new Home, as the plazas are kept from its first fetch
		pickStart(11, 0);
		buy.findViewById(R.id.vBtnBuy).performClick();
		assertEquals(home.getString(R.string.buy_confirm_msg_non_plazas), shownDialog().getContentView().getText().toString());
	}

	@Test
	public void aRefusedTicketShowsTicketNoCompradoWhichCloses() {
		pickStart(11, 0);
		buy.findViewById(R.id.vBtnBuy).performClick();
		pickPlaza(home, "B01");
		// B01 is still free when picked, then plaza "4" is made busy before confirming, so the
		// backend refuses the purchase.
		backend.setPlazaState("4", "BUSY");
		confirm(home);
		BuyProcessActivity process = Device.next(home, BuyProcessActivity.class);
		until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
				&& "TICKET NO COMPRADO".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
		MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
		// The refusal names the plaza, its OK closes the purchase screen, and no ticket is kept
		// for today.
		assertEquals("La plaza B01 no está libre.", refused.getContentView().getText().toString());
		refused.getActionButton(DialogAction.POSITIVE).performClick();
		assertTrue(process.isFinishing());
		assertTrue(Ticket.getTodayTickets().isEmpty());
	}
}
