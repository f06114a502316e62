/*
 * Checks that a push message reaches the map and a test screen through two services.
 * GCMListenerService takes the message and asks for PushDispatchService to be started, and the
 * dispatcher then passes the plaza on. push() runs that chain by hand: it reads back the start
 * request the listener made, checks its action, and delivers it to one PushDispatchService
 * controller kept for the whole test. A push that arrives while HomeActivity is paused must not
 * repaint the marker until the activity resumes.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.gcm.GCMListenerService;
import tpc.mobile.t2parking.dondeestaciono.gcm.PushDispatchService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final StubBackend backend = Device.backend();
	/**
	 * Null at the start of each test, because JUnit makes a new instance per test method. It is
	 * set either from HomeActivity's own start request or by the first push, and later pushes
	 * reuse it so that every one reaches the same service.
	 */
	private ServiceController<PushDispatchService> dispatcher;

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/** A push message reaching GCMListenerService, then the start it asks for delivered to PushDispatchService. */
	private void push(String id, String label, String estado) {
		// The plaza travels as JSON text in the "message" extra. Latitude and longitude are fixed,
		// so only id, label and estado differ between pushes.
		Intent message = new Intent(RuntimeEnvironment.getApplication(), GCMListenerService.class)
				.putExtra("from", "123456789")
				.putExtra("message", "{\"id\":\"" + id + "\",\"label\":\"" + label
						+ "\",\"latitud\":\"-34.9\",\"longitud\":\"-56.1\",\"estado\":\"" + estado + "\"}");
		Robolectric.buildService(GCMListenerService.class, message).create().startCommand(0, 1);
		// Takes the oldest start request not yet read. The map test reads HomeActivity's request
		// first, so the one taken here is always the listener's.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushDispatchService.ACTION, start.getAction());
		if (dispatcher == null) {
			dispatcher = Robolectric.buildService(PushDispatchService.class, start).create();
		}
		// withIntent sets the intent that startCommand then hands over, so each push gives the
		// shared service its own request.
		dispatcher.withIntent(start).startCommand(0, 1);
		// 200 ms of main-looper time lets posted and briefly delayed work run before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void pushRecoloursThePlazaWhileTheMapIsResumedAndAfterItResumes() {
		ActivityController<HomeActivity> controller = MapTest.home();
		HomeActivity home = controller.get();
		// HomeActivity starts the dispatcher as it opens.
		dispatcher = Robolectric.buildService(PushDispatchService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		MapTest.zoomIn(home);
		// Plaza 1 shows the green marker before any push.
		assertTrue(MapTest.drawnWith(MapTest.marker(home, "1"), R.drawable.marker_green));

		push("1", "A01", "BUSY");
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		// The notification text gives the label, then the id in parentheses, then the state.
		assertEquals("Plaza A01 (1) BUSY", shadowOf(shown).getContentText().toString());
		assertTrue(MapTest.drawnWith(MapTest.marker(home, "1"), R.drawable.marker_red));

		// The looper is idled after the pause so the paused state is in place before the FREE push
		// arrives.
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		push("1", "A01", "FREE");
		// The FREE push is held back while paused, so the marker is still the BUSY red.
		assertTrue(MapTest.drawnWith(MapTest.marker(home, "1"), R.drawable.marker_red));
		controller.resume();
		// The held state is applied on resume, after looper time has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(MapTest.drawnWith(MapTest.marker(home, "1"), R.drawable.marker_green));
	}

	@Test
	public void notificationTestActivityListsEachPlazaPushed() {
		NotificationTestActivity screen = Device.start(NotificationTestActivity.class);
		push("2", "A02", "BUSY");
		push("4", "B01", "INVALID");
		String text = Device.screenText(screen.findViewById(R.id.vText));
		// Both plazas are listed one per line in push order. The INVALID state is listed like any
		// other.
		assertTrue(text, text.contains("Plaza{id='2', label='A02', estado='BUSY'}\nPlaza{id='4', label='B01', estado='INVALID'}"));
	}
}
