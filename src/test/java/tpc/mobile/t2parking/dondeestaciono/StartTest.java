/*
 * Checks a first start with nothing stored and location already granted: the splash leads to
 * AuthActivity with a price stored and the verify-number fragment showing its first-time message.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	@Test
	public void firstStartWithNothingStoredShowsThePhoneNumberScreen() {
		Device.grantLocation();
		AuthActivity auth = Device.next(Device.splash(), AuthActivity.class);

		// A positive price means the start-up stored one before routing on.
		assertTrue(SessionStore.getPrice(auth) > 0);
		assertNotNull(auth.getSupportFragmentManager().findFragmentByTag(AuthActivity.TAG_VERIFY_NUM_FRAGMENT));
		assertTrue(Device.screenText(auth.getWindow().getDecorView()).contains(auth.getString(R.string.verify_num_msg1)));
	}
}
