package tpc.mobile.t2parking.dondeestaciono;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.StubBackend;

/**
 * The start command (see README): runs the stub backend and the launcher activity with Robolectric as
 * the phone, grants the location permission when asked, and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() {
		StubBackend backend = Device.backend();
		try {
			Device.grantLocation();
			Activity splash = Device.start(DondeEstacionoActivity.class);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Activity first = Device.next(splash, AuthActivity.class);
			System.out.println("== " + first.getClass().getSimpleName() + " ==");
			System.out.print(Device.screenText(first.getWindow().getDecorView()));
		} finally {
			Device.stop(backend);
		}
	}
}
