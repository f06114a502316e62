/*
 * Checks the time and day rules used when buying. Times of day must compare in local time.
 * HomeActivity.validateBuy must accept starts from 10:00 to 18:00 and ends up to 18:30, each
 * refusal being matched by its exact toast. A Ticket's status must follow now against its start
 * and end, and Ticket.isSameDay and getTodayTickets must select and order today's tickets.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.TimeUtils;

/** The rules the buying jobs rest on: the paid window, ticket status and days. */
@RunWith(RobolectricTestRunner.class)
public class BuyRulesTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/**
	 * Today's date in the default zone at the given hour and minute, with seconds zeroed;
	 * milliseconds keep their value from getInstance.
	 */
	private static Calendar at(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		return cal;
	}

	@Test
	public void timesOfDayAreComparedInLocalTime() {
		// The zone is restored in finally, so a failing assertion cannot leave GMT-03:00 as the
		// default for later tests.
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
		try {
			assertTrue(TimeUtils.beforeTime(at(9, 30), at(10, 0)));
			assertFalse(TimeUtils.beforeTime(at(21, 30), at(10, 0)));
			// compareTimes is positive when the first time is later: 21:30 against 18:00.
			assertTrue(Consts.compareTimes(at(21, 30), at(18, 0)) > 0);
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void validateBuyKeepsStartsWithinTenToSixAndEndsByHalfPastSix() {
		// Stores a signed-in phone with one default plate, so HomeActivity opens without the auth
		// flow.
		Device.validated("099123456", "SBC 1234", "Mi auto");
		HomeActivity home = Device.start(HomeActivity.class);
		// 9:59 is one minute before the earliest start, so the minimum-hour toast naming 10:00
		// shows.
		assertFalse(home.validateBuy(30, at(9, 59)));
		assertEquals(String.format(home.getString(R.string.buy_validate_hour_init_minium), "10:00"), ShadowToast.getTextOfLatestToast());
		assertTrue(home.validateBuy(30, at(10, 0)));
		assertTrue(home.validateBuy(30, at(18, 0)));
		assertFalse(home.validateBuy(30, at(18, 1)));
		assertEquals(String.format(home.getString(R.string.buy_validate_hour_init_maximun), "18:00"), ShadowToast.getTextOfLatestToast());
		assertTrue(home.validateBuy(45, at(17, 45)));
		Calendar start = at(17, 45);
		assertFalse(home.validateBuy(60, start));
		assertEquals(String.format(home.getString(R.string.buy_validate_hour_time_invalid), "18:00"), ShadowToast.getTextOfLatestToast());
		// validateBuy must not move the caller's Calendar while working out the end, so the start
		// minute is still 45.
		assertEquals(at(17, 45).get(Calendar.MINUTE), start.get(Calendar.MINUTE));
	}

	@Test
	public void ticketStatusAndTheTodayFilterFollowTheClockAndTheDay() {
		long now = System.currentTimeMillis();
		Ticket t = new Ticket();
		t.start = new Date(now - 600000);
		t.end = new Date(now + 600000);
		// A start 10 minutes ago and an end 10 minutes ahead give 0 (running); a start 5 minutes
		// ahead gives -1; an end 2 minutes past gives 1.
		assertEquals(0, t.getStatusInt());
		t.start = new Date(now + 300000);
		assertEquals(-1, t.getStatusInt());
		t.start = new Date(now - 3600000);
		t.end = new Date(now - 120000);
		assertEquals(1, t.getStatusInt());

		Calendar day = at(12, 0);
		Calendar yearAgo = (Calendar) day.clone();
		yearAgo.add(Calendar.YEAR, -1);
		// Same day of year one year earlier, so isSameDay must compare the year as well.
		yearAgo.set(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR));
		assertTrue(Ticket.isSameDay(at(0, 0).getTime(), at(23, 59).getTime()));
		assertFalse(Ticket.isSameDay(day, yearAgo));
		// A null date must raise IllegalArgumentException; fail() catches a silent return.
		try {
			Ticket.isSameDay(null, day.getTime());
			fail();
		} catch (IllegalArgumentException expected) {
		}

		Calendar yesterday = at(0, 30);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		// Of these four, only LATE (00:30) and EARLY (00:00) fall on today; the asserts expect
		// them ordered by start, although LATE is added first.
		HomeTest.ticket("LATE", at(0, 30), 30);
		HomeTest.ticket("YEAR", yearAgo, 30);
		HomeTest.ticket("YESTERDAY", yesterday, 30);
		HomeTest.ticket("EARLY", at(0, 0), 30);
		List<Ticket> today = Ticket.getTodayTickets();
		assertEquals(2, today.size());
		assertEquals("EARLY", today.get(0).ticketId);
		assertEquals("LATE", today.get(1).ticketId);
	}
}
