package tpc.mobile.t2parking.dondeestaciono;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
			Activity first = Device.next(Device.splash(), AuthActivity.class);
			System.out.println("== " + first.getClass().getSimpleName() + " ==");
			System.out.print(Device.screenText(first.getWindow().getDecorView()));
		} finally {
			Device.stop(backend);
		}
	}
}
