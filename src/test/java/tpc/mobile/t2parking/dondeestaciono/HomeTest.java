/*
 * Tests Home's card page and drawer, and the fast buy started from that card, against a stub
 * backend. Before each test a phone is validated with the default plate SBC 1234 labelled "Mi
 * auto", a price of 28 and 60 default minutes. The ticket helper saves local Ticket rows; the
 * first test checks that only today's ticket is listed, the vote card's text, and that each drawer
 * entry starts its screen. The second follows fast buy through plaza choice and confirmation into
 * the buy process intent, checking its time, plate, minutes, cost and plaza.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** Home's cards and drawer, and the home card's fast buy. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final StubBackend backend = Device.backend();

	/**
	 * Price and default minutes set here feed the card's "60 minutos" and "$ 28.00 cada 30
	 * minutos" text and the fast buy cost.
	 */
	@Before
	public void signIn() {
		Context ctx = RuntimeEnvironment.getApplication();
		Device.validated("099123456", "SBC 1234", "Mi auto");
		SessionStore.setPrice(ctx, 28f);
		SessionStore.setDefaultMins(ctx, 60);
	}

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/**
	 * Saves a ticket from start to mins later. It moves the given Calendar forward by mins, so a
	 * caller that reuses the Calendar passes a clone.
	 */
	static Ticket ticket(String id, Calendar start, int mins) {
		Ticket t = new Ticket();
		t.ticketId = id;
		t.plate = "SBC 1234";
		t.start = start.getTime();
		start.add(Calendar.MINUTE, mins);
		t.end = start.getTime();
		t.plazaId = "1";
		t.plazaLbl = "A01";
		t.costo = "28.0";
		t.save();
		return t;
	}

	@Test
	public void homeShowsTheDefaultsTodaysTicketsAndTheMessageAndItsDrawerOpensEachScreen() {
		// Only the hour is set to 0 and the minutes stay current, which is why the row is checked
		// for "Inicio: 00:".
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		// A clone, because ticket() advances the calendar it gets; the same today is then moved
		// back one day for the other ticket.
		ticket("T-TODAY", (Calendar) today.clone(), 30);
		today.add(Calendar.DAY_OF_YEAR, -1);
		ticket("T-YESTERDAY", today, 30);

		HomeActivity home = Device.start(HomeActivity.class);
		View card = BuyTest.page(home, 1).getView();
		// Waits until the vote card is visible before reading the card.
		Device.idleUntil(() -> card.findViewById(R.id.vCardVote).getVisibility() == View.VISIBLE);
		assertEquals("SBC  1234", BuyTest.text(card, R.id.plateVal));
		assertEquals("Mi auto", BuyTest.text(card, R.id.plateLbl));
		assertEquals("60 minutos", BuyTest.text(card, R.id.vFastBuyMins));
		// Swaps a comma for a dot so the amount matches under a locale that writes a decimal
		// comma.
		assertEquals("$ 28.00 cada 30 minutos", BuyTest.text(card, R.id.vFastBuyAmount).replace(',', '.'));

		ViewGroup tickets = (ViewGroup) card.findViewById(R.id.vTicketsPanel);
		// Only today's ticket is listed; its row's tag holds the ticket id.
		assertEquals(1, tickets.getChildCount());
		assertEquals("T-TODAY", tickets.getChildAt(0).getTag());
		assertTrue(Device.screenText(tickets).contains("Inicio: 00:"));
		assertEquals(View.GONE, card.findViewById(R.id.vEmptyViewTodayTickets).getVisibility());

		assertEquals("Novedades", BuyTest.text(card, R.id.vVoteTitle));
		assertTrue(BuyTest.text(card, R.id.vVoteMsg).startsWith("Ahora puede ver"));
		assertEquals("Ver más", BuyTest.text(card, R.id.vBtnVote));

		int[] entries = {R.id.vMenuOptTickets, R.id.vMenuOptMatriculas, R.id.vMenuOptConfig, R.id.vMenuOptTerms, R.id.vMenuOptHelp};
		Class<?>[] screens = {HistoryActivity.class, MatriculasActivity.class, ConfigActivity.class, TermsActivity.class, HelpActivity.class};
		// Drawer entries and expected screens are paired by index; each click must start the
		// matching activity.
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void fastBuyTakesTheDefaultPlateNowAndTheDefaultMinutesDownTheBuyPath() {
		HomeActivity home = Device.start(HomeActivity.class);
		BuyTest.page(home, 1).getView().findViewById(R.id.vBtnFastBuy).performClick();
		// Takes the clock right after the tap; the time passed to the buy process must be within
		// 5000 ms of it.
		Calendar now = Calendar.getInstance();
		View confirm = BuyTest.pickPlaza(home, "A01");
		String shown = BuyTest.text(confirm, R.id.vInit);
		BuyTest.confirm(home);
		BuyProcessActivity process = Device.next(home, BuyProcessActivity.class);
		Calendar time = (Calendar) process.getIntent().getSerializableExtra("time");
		assertEquals(now.getTimeInMillis(), time.getTimeInMillis(), 5000);
		assertEquals("Inicio: " + Consts.SDF_HOUR_OF_DAY_MIN.format(time.getTime()), shown);
		assertEquals(Matricula.getDefault(), process.getIntent().getSerializableExtra("plate"));
		assertEquals(60, process.getIntent().getIntExtra("mins", 0));
		// 60 minutes at 28 per 30 minutes gives a cost of 56.
		assertEquals(56f, process.getIntent().getFloatExtra("cost", 0), 0.001f);
		assertEquals("1", process.getIntent().getStringExtra("plazaId"));
		assertFalse(process.isFinishing());
	}
}
