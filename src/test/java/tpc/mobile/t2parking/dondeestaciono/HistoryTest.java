/*
 * Tests the ticket history screen against a stub backend. Tickets are first bought through the API
 * service as the purchase screen does, then the screen's list is read row by row. The call helper
 * turns the callback API into a blocking call by idling until a result arrives, and buy chains a
 * ticket request with polling of the ticket check until a decision. Row checks compare plate,
 * label visibility, start time, status icon and plaza label, where the icon depends on the current
 * clock relative to the ticket window. The second test checks the empty view and its close button.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.function.Consumer;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.Callback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.BaseResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.CheckTicketAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.CheckTicketResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SolicitarEstacionamientoAction;
import tpc.mobile.t2parking.dondeestaciono.services.actions.SolicitarEstacionamientoResult;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

/** The ticket history from the backend, newest first, and its empty view. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	/**
	 * Phone the tickets are bought under; both tests validate it before reading the history.
	 */
	private static final String PHONE = "098765432";
	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/**
	 * Stores whichever of the three callbacks fires in a one-slot array, since anonymous classes
	 * can only capture effectively final locals, then idles until the slot is set. A service
	 * failure result or an exception is returned in place of T; the unchecked cast is erased, so a
	 * wrong type only fails where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T call(Consumer<Callback<T>> op) {
		Object[] out = new Object[1];
		op.accept(new Callback<T>() {
			protected void onSuccess(T result) { out[0] = result; }
			protected void onServiceOperationFail(BaseResult br) { out[0] = br; }
			protected void onFail(Throwable caught) { out[0] = caught; }
		});
		Device.idleUntil(() -> out[0] != null);
		return (T) out[0];
	}

	/** Buys an hour from hh:00 today as the purchase screen does: request, then poll until decided. */
	private static void buy(String plate, int hour, String plaza) {
		// The transaction id joins plate and hour, e.g. "SAB 1234" and 11 give "SAB 123411", so
		// each purchase in a test gets its own id.
		String tx = plate + hour;
		HistoryTest.<SolicitarEstacionamientoResult>call(c -> ApiService.requestTicket(new SolicitarEstacionamientoAction.Builder().phone(PHONE).appTransactionId(tx)
				.deviceId("d").plate(plate).minutes(60).plaza(plaza).hour(hour + ":00"), c));
		CheckTicketAction.Builder check = new CheckTicketAction.Builder().phone(PHONE).appTransactionId(tx).deviceId("d");
		CheckTicketResult r;
		// Re-checks while the status is in progress; the loop body is empty because the call in
		// the condition does the work.
		while (CheckTicketResult.STATUS_IN_PROGRESS.equals((r = call(c -> ApiService.checkTicket(check, c))).transactionStatus)) {
		}
		// Any final status other than OK fails the test.
		assertEquals(CheckTicketResult.STATUS_OK, r.transactionStatus);
	}

	private static Calendar today(int hour, int second) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static void assertRow(View row, String plate, int lblVisibility, int hour, String plaza) {
		PlateView vPlate = row.findViewById(R.id.vPlate);
		assertEquals(plate, vPlate.getPlateVal().getText().toString());
		assertEquals(lblVisibility, vPlate.getPlateLbl().getVisibility());
		// A ticket runs from its start minute to the end of its last minute.
		Calendar start = today(hour, 0), end = today(hour + 1, 59), now = Calendar.getInstance();
		// Expected start is today's date with hh:00 in dd/MM/yyyy HH:mm, e.g. hour 11 gives today
		// with 11:00.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm").format(start.getTime()), ((TextView) row.findViewById(R.id.vInit)).getText().toString());
		// Icon by the clock: before hh:00:00 it is vigentes, before hh+1:00:59 activos, afterwards
		// vencidos; for the 11:00 ticket checked at 11:30 that is activos.
		int icon = now.before(start) ? R.drawable.ic_ticket_vigentes : now.before(end) ? R.drawable.ic_ticket_activos : R.drawable.ic_ticket_vencidos;
		assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.vIco)).getDrawable()).getCreatedFromResId());
		assertEquals(plaza, ((TextView) row.findViewById(R.id.vPlaza)).getText().toString());
	}

	@Test
	public void twoBoughtTicketsAreListedNewestFirst() {
		// Validates the phone with one stored plate, SAB 1234 labelled AUTO; ABC 777, bought
		// below, is not stored.
		Device.validated(PHONE, "SAB 1234", "AUTO");
		buy("SAB 1234", 11, "1");
		buy("ABC 777", 14, "2");

		HistoryActivity history = Device.start(HistoryActivity.class);
		ListView list = (ListView) history.findViewById(R.id.vListTickets);
		Device.idleUntil(() -> list.getAdapter() != null);

		assertEquals(2, list.getAdapter().getCount());
		// Newest first, so the 14:00 ticket is row 0. The plate view shows two spaces between
		// letters and digits, its label is hidden, and plaza "2" is shown as A02.
		assertRow(list.getAdapter().getView(0, null, list), "ABC  777", View.GONE, 14, "A02");
		View row = list.getAdapter().getView(1, null, list);
		assertRow(row, "SAB  1234", View.VISIBLE, 11, "A01");
		assertEquals("AUTO", ((PlateView) row.findViewById(R.id.vPlate)).getPlateLbl().getText().toString());
	}

	@Test
	public void aPhoneWithoutTicketsShowsTheEmptyViewWhoseButtonCloses() {
		Device.validated(PHONE, "SAB 1234", "AUTO");
		// Recreating straight after start must still leave exactly one child in the container.
		HistoryActivity history = Device.recreate(Device.start(HistoryActivity.class));
		assertEquals(1, ((ViewGroup) history.findViewById(R.id.vContainer)).getChildCount());
		ListView list = (ListView) history.findViewById(R.id.vListTickets);
		// Waits until the adapter is set before checking the empty view.
		Device.idleUntil(() -> list.getAdapter() != null);

		assertEquals(View.VISIBLE, history.findViewById(R.id.vEmptyView).getVisibility());
		history.findViewById(R.id.vBtnStartNow).performClick();
		assertTrue(history.isFinishing());
	}
}
