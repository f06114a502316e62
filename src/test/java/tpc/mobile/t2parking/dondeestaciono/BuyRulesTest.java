package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.model.Ticket;
import tpc.mobile.t2parking.dondeestaciono.utils.TimeUtils;

/** The rules the buying jobs rest on: the paid window, ticket status and days, the backend's ticket rules. */
@RunWith(RobolectricTestRunner.class)
public class BuyRulesTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		backend.stop();
	}

	private static Calendar at(int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		return cal;
	}

	@Test
	public void theBuyTabsDefaultStartComparesLocalTimesOfDay() {
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-03:00"));
		try {
			assertTrue(TimeUtils.beforeTime(at(9, 30), at(10, 0)));
			assertFalse(TimeUtils.beforeTime(at(21, 30), at(10, 0)));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void validateBuyKeepsStartsWithinTenToSixAndEndsByHalfPastSix() {
		Device.validated("099123456", "SBC 1234", "Mi auto");
		HomeActivity home = Device.start(HomeActivity.class);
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
		assertEquals(at(17, 45).get(Calendar.MINUTE), start.get(Calendar.MINUTE));
	}

	@Test
	public void ticketStatusAndTheTodayFilterFollowTheClockAndTheDay() {
		long now = System.currentTimeMillis();
		Ticket t = new Ticket();
		t.start = new Date(now - 600000);
		t.end = new Date(now + 600000);
		assertEquals(0, t.getStatusInt());
		t.start = new Date(now + 300000);
		assertEquals(-1, t.getStatusInt());
		t.start = new Date(now - 3600000);
		t.end = new Date(now - 120000);
		assertEquals(1, t.getStatusInt());

		Calendar day = at(12, 0);
		Calendar yearAgo = (Calendar) day.clone();
		yearAgo.add(Calendar.YEAR, -1);
		yearAgo.set(Calendar.DAY_OF_YEAR, day.get(Calendar.DAY_OF_YEAR));
		assertTrue(Ticket.isSameDay(at(0, 0).getTime(), at(23, 59).getTime()));
		assertFalse(Ticket.isSameDay(day, yearAgo));
		try {
			Ticket.isSameDay(null, day.getTime());
			fail();
		} catch (IllegalArgumentException expected) {
		}

		Calendar yesterday = at(0, 30);
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		HomeTest.ticket("LATE", at(0, 30), 30);
		HomeTest.ticket("YEAR", yearAgo, 30);
		HomeTest.ticket("YESTERDAY", yesterday, 30);
		HomeTest.ticket("EARLY", at(0, 0), 30);
		List<Ticket> today = Ticket.getTodayTickets();
		assertEquals(2, today.size());
		assertEquals("EARLY", today.get(0).ticketId);
		assertEquals("LATE", today.get(1).ticketId);
	}

	private BuyProcessActivity buy(String plazaId, int hour, int minute, int mins) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyProcessActivity.class)
				.putExtra("plate", new Matricula("SBC 1234", "Mi auto", true))
				.putExtra("mins", mins).putExtra("time", at(hour, minute)).putExtra("cost", 28f * (mins / 30));
		if (plazaId != null) {
			intent.putExtra("plazaId", plazaId);
		}
		return Robolectric.buildActivity(BuyProcessActivity.class, intent).setup().get();
	}

	@Test
	public void theBackendRefusesTicketsOutsideItsRulesAndTheAppSaysWhy() {
		Device.validated("099123456", "SBC 1234", "Mi auto");
		Object[][] refused = {
				{"1", 9, 30, 60, "El estacionamiento tarifado es de 10:00 a 18:00 y termina a las 18:30."},
				{"1", 18, 0, 60, "El estacionamiento tarifado es de 10:00 a 18:00 y termina a las 18:30."},
				{null, 11, 0, 15, "El tiempo mínimo es de 30 minutos."},
				{"3", 11, 0, 60, "La plaza A03 no está libre."},
				{"99", 11, 0, 60, "La plaza 99 no existe."}};
		for (Object[] c : refused) {
			ShadowDialog.reset();
			buy((String) c[0], (Integer) c[1], (Integer) c[2], (Integer) c[3]);
			BuyTest.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
			MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
			assertEquals("TICKET NO COMPRADO", d.getTitleView().getText().toString());
			assertEquals(c[4], d.getContentView().getText().toString());
		}
		assertTrue(Ticket.listAll(Ticket.class).isEmpty());

		ShadowDialog.reset();
		BuyProcessActivity ok = buy(null, 17, 15, 75);
		View result = ok.getSupportFragmentManager().findFragmentByTag(BuyProcessActivity.TAG_BUY_LOADING).getView();
		BuyTest.until(() -> result.findViewById(R.id.vBtnNext).getVisibility() == View.VISIBLE);
		assertEquals("Fin: 18:30", BuyTest.text(result, R.id.vEnd));
		assertEquals("Costo: $ 56.00", BuyTest.text(result, R.id.vAmount).replace(',', '.'));
		assertEquals(View.GONE, result.findViewById(R.id.vPlaza).getVisibility());
		assertEquals("56.0", Ticket.getTodayTickets().get(0).costo);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
