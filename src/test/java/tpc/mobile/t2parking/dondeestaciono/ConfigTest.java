/*
 * Checks ConfigActivity's default minutes and default plate. Changes made in settings are stored
 * at once and reported in the screen's result. Passing that result back to HomeActivity must
 * refresh both the fast-buy panel and the buy tab. The default minutes must stay between 30 and
 * 480.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

/** Settings for the default minutes and plate, and Home and Buy refreshing on return. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	private static String mins(ConfigActivity config) {
		return ((TextView) config.findViewById(R.id.vMins)).getText().toString();
	}

	@Test
	public void minutesAndPlateChangedInSettingsReachHomeAndBuy() {
		// Location permission is granted up front, before Home is started in the first test.
		Device.grantLocation();
		Device.validated("098765432", "SAB 1234", "AUTO", "SCD 5678", "MOTO");
		HomeActivity home = Device.start(HomeActivity.class);
		// Shows the buy tab first, so its minutes field and plate spinner exist for the final
		// asserts.
		home.showBuy();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.vMenuOptConfig).performClick();
		// Settings is opened for a result, so the captured intent is used both to build
		// ConfigActivity and to hand its result back.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, started.intent).setup().get();

		assertEquals("30", mins(config));
		config.findViewById(R.id.vBtnAdd).performClick();
		config.findViewById(R.id.vBtnAdd).performClick();
		config.findViewById(R.id.vBtnSub).performClick();
		// 30 plus 30 plus 30 minus 30 gives 60, and the value is saved without leaving the screen.
		assertEquals("60", mins(config));
		assertEquals(60, SessionStore.getDefaultMins(config));
		((Spinner) config.findViewById(R.id.vSpinnerPlates)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Selecting the second saved plate makes SCD 5678 the default at once.
		assertEquals("SCD5678", Matricula.getDefault().getVal());

		config.onBackPressed();
		Intent result = shadowOf(config).getResultIntent();
		// Going back sets both flags, one for the plate and one for the default time, so Home
		// knows what to refresh.
		assertTrue(result.getBooleanExtra("changesPlate", false) && result.getBooleanExtra("changesDefaultTime", false));
		shadowOf(home).receiveResult(started.intent, shadowOf(config).getResultCode(), result);
		// The plate view shows the plate with two spaces between letters and digits.
		assertEquals("SCD  5678", ((PlateView) home.findViewById(R.id.vFastBuyPlate)).getPlateVal().getText().toString());
		assertTrue(((TextView) home.findViewById(R.id.vFastBuyMins)).getText().toString().contains("60"));
		assertEquals("60", ((TextView) home.findViewById(R.id.vMins)).getText().toString());
		assertEquals("SCD5678", ((Matricula) ((Spinner) home.findViewById(R.id.vSpinnerPlates)).getSelectedItem()).getVal());
	}

	@Test
	public void defaultMinutesStayWithin30And480() {
		Device.validated("098765432", "SAB 1234", "AUTO");
		ConfigActivity config = Device.start(ConfigActivity.class);
		for (int i = 0; i < 20; i++) {
			config.findViewById(R.id.vBtnAdd).performClick();
		}
		// Twenty taps of 30 minutes would reach 630, but the value stops at 480; twenty taps down
		// stop at 30.
		assertEquals("480", mins(config));
		assertEquals(480, SessionStore.getDefaultMins(config));
		for (int i = 0; i < 20; i++) {
			config.findViewById(R.id.vBtnSub).performClick();
		}
		assertEquals("30", mins(config));
		assertEquals(30, SessionStore.getDefaultMins(config));
	}
}
