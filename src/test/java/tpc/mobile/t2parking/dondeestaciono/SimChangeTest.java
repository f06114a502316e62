/*
 * Simulates a SIM removal and a new SIM with a shadowed TelephonyManager and the system broadcast.
 * The removal must clear the stored phone, reset validation and set the auth state to SIM_CHANGED.
 * AuthActivity then forwards to SimChangeActivity, which shows the no-SIM texts without a Next
 * button. When the SIM becomes ready, the same screen changes in place to the new-SIM title, and
 * Next leads to number entry in the REINIT state.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** A removed SIM clears the phone; the SIM change screen leads back to number entry. */
@RunWith(RobolectricTestRunner.class)
public class SimChangeTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	@Test
	public void removedSimClearsThePhoneAndANewSimLeadsToNumberEntry() {
		Context app = RuntimeEnvironment.getApplication();
		// Starting from a validated phone gives the removal something to clear.
		Device.validated(AuthNumberTest.PHONE);

		simState(TelephonyManager.SIM_STATE_ABSENT, "ABSENT");
		assertEquals(AuthActivity.AuthState.SIM_CHANGED, SessionStore.getAuthState(app));
		assertNull(SessionStore.getPhone(app));
		assertFalse(SessionStore.isPhoneValidated(app));

		// With SIM_CHANGED stored, opening AuthActivity must lead straight on to
		// SimChangeActivity.
		AuthActivity resumed = Device.start(AuthActivity.class);
		SimChangeActivity sim = Device.next(resumed, SimChangeActivity.class);
		String screen = Device.screenText(sim.getWindow().getDecorView());
		assertTrue(screen.contains(sim.getString(R.string.sim_change_absent_title)));
		assertTrue(screen.contains(sim.getString(R.string.sim_change_absent_msg1)));
		assertFalse(sim.findViewById(R.id.vBtnNext).isShown());

		// The same activity instance is checked again: the screen updates on the broadcast and is
		// not started anew.
		simState(TelephonyManager.SIM_STATE_READY, "LOADED");
		assertTrue(Device.screenText(sim.getWindow().getDecorView()).contains(sim.getString(R.string.sim_change_newpin_title)));
		assertTrue(sim.findViewById(R.id.vBtnNext).isShown());
		sim.findViewById(R.id.vBtnNext).performClick();
		AuthActivity auth = Device.next(sim, AuthActivity.class);
		// The state is REINIT, not a first start, so the verify-number screen shows its re-entry
		// message.
		assertEquals(AuthActivity.AuthState.REINIT, SessionStore.getAuthState(auth));
		assertNotNull(auth.getSupportFragmentManager().findFragmentByTag(AuthActivity.TAG_VERIFY_NUM_FRAGMENT));
		assertTrue(Device.screenText(auth.getWindow().getDecorView()).contains(auth.getString(R.string.verify_num_reinit_msg1)));
	}

	/**
	 * Sets the state both on TelephonyManager and as the broadcast's "ss" extra, so either place
	 * the app reads agrees. It then idles the main looper so receivers run before the caller
	 * asserts.
	 */
	private static void simState(int state, String ss) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
		app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", ss));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
