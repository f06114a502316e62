/*
 * Checks the two ticket alarms against Home's today-tickets card, with a validated user signed in
 * before each test. The first test schedules a ticket's start alarm in the same form the purchase
 * uses, makes the ticket's start past, and fires the alarm; the ticket's row must change from
 * scheduled to active. In the second, creating and destroying the splash schedules a daily
 * ClearTicketsReceiver alarm at the next midnight; firing it deletes every ticket and shows the
 * card's empty view. fire() sends the alarm's PendingIntent directly and never advances the clock.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;

/** A ticket's start alarm refreshes its row on Home, and the midnight alarm empties the card. */
@RunWith(RobolectricTestRunner.class)
public class TicketAlarmsTest {

	private final StubBackend backend = Device.backend();
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Read from the application's AlarmManager before each test, so it holds every alarm either
	 * the app or the test sets.
	 */
	private ShadowAlarmManager alarms;

	@Before
	public void signIn() {
		Device.validated("099123456", "SBC 1234", "Mi auto");
		alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
	}

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/**
	 * Reads only the first row's state: the test creates a single ticket.
	 */
	private static String state(ViewGroup panel) {
		return BuyTest.text(panel.getChildAt(0), R.id.vState);
	}

	/**
	 * Idling the main looper after the send lets the receiver and the UI updates it triggers run
	 * before the caller asserts.
	 */
	private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws PendingIntent.CanceledException {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theStartAlarmMarksTheTicketAndTurnsItsRowFromScheduledToActive() throws Exception {
		// Example: at 10:15:42 the start becomes 10:16:00, still ahead of now, so Home first shows
		// the row as scheduled.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, 1);
		start.set(Calendar.SECOND, 0);
		Ticket ticket = HomeTest.ticket("T-ALARM", start, 30);

		HomeActivity home = Device.start(HomeActivity.class);
		ViewGroup panel = (ViewGroup) BuyTest.page(home, 1).getView().findViewById(R.id.vTicketsPanel);
		assertEquals(home.getString(R.string.home_today_tickets_state_programado), state(panel));

		// The start alarm, set as the purchase sets it.
		Intent intent = new Intent(ctx, AlarmTicketsReceiver.class).setAction("tpc.mobile.t2parking.dondeestaciono.ALAR_TICKET")
				.putExtra("alarmId", 1).putExtra("ticketId", ticket.ticketId).addCategory(ticket.ticketId + 1);
		ctx.getSystemService(AlarmManager.class).setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000,
				PendingIntent.getBroadcast(ctx, 1, intent, 0));
		// Its time comes: the ticket's start is now past.
		ticket.start = new Date(System.currentTimeMillis() - 1000);
		ticket.save();
		fire(alarms.getNextScheduledAlarm());

		// The stored ticket, read again by id, carries the mark the receiver leaves.
		assertTrue(Ticket.getBy("T-ALARM").isNotUpdated());
		assertEquals(home.getString(R.string.home_today_tickets_state_activo), state(panel));
	}

	@Test
	public void theMidnightAlarmDeletesTheTicketsAndEmptiesHomesCard() throws Exception {
		HomeTest.ticket("T-MIDNIGHT", Calendar.getInstance(), 30);
		// Creating and destroying the splash is enough to schedule the midnight alarm, which is
		// then the next scheduled one.
		Robolectric.buildActivity(DondeEstacionoActivity.class).create().destroy();
		ShadowAlarmManager.ScheduledAlarm midnight = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, midnight.interval);
		assertEquals(ClearTicketsReceiver.class.getName(), shadowOf(midnight.operation).getSavedIntent().getComponent().getClassName());
		// Next midnight is tomorrow at 00:00:00. Milliseconds are left as they are, and the 2 s
		// tolerance covers them.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.DAY_OF_YEAR, 1);
		next.set(Calendar.HOUR_OF_DAY, 0);
		next.set(Calendar.MINUTE, 0);
		next.set(Calendar.SECOND, 0);
		// Example: at 22:30:00 midnight is 5,400,000 ms away. The trigger time, on the
		// elapsed-realtime clock, minus elapsed realtime now must match that figure within 2000
		// ms.
		long untilMidnight = midnight.triggerAtTime - SystemClock.elapsedRealtime();
		assertEquals(next.getTimeInMillis() - System.currentTimeMillis(), untilMidnight, 2000);

		HomeActivity home = Device.start(HomeActivity.class);
		View card = BuyTest.page(home, 1).getView();
		// Before the alarm, the card shows its ticket, so the empty view is gone.
		assertEquals(View.GONE, card.findViewById(R.id.vEmptyViewTodayTickets).getVisibility());

		fire(midnight);
		assertTrue(Ticket.listAll(Ticket.class).isEmpty());
		assertEquals(0, ((ViewGroup) card.findViewById(R.id.vTicketsPanel)).getChildCount());
		assertEquals(View.VISIBLE, card.findViewById(R.id.vEmptyViewTodayTickets).getVisibility());
		// Clearing the tickets leaves Home open.
		assertFalse(home.isFinishing());
	}
}
