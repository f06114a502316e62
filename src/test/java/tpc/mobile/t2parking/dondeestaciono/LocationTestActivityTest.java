/*
 * Tests the location test screen: with location granted and a fix set before start, the log must
 * record onCreate, onStart and the connected fix, and the latitude and longitude fields show it. A
 * later fix is appended to the log as onLocationChanged and replaces the shown coordinates.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationTestActivityTest {

	private static String text(LocationTestActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void logsItsLifecycleAndShowsEachFix() {
		Device.grantLocation();
		Device.fix(-34.9061, -56.1912);
		LocationTestActivity screen = Device.start(LocationTestActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(screen, R.id.vLog).startsWith("onCreate\nonStart\nOnConnected -34.9061 -56.1912 5.0\n"));
		assertEquals("-34.9061", text(screen, R.id.vLat));
		assertEquals("-56.1912", text(screen, R.id.vLng));

		// Advances the main looper six seconds before the second fix is sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Device.fix(-34.8, -56.15);
		assertTrue(text(screen, R.id.vLog).endsWith("onLocationChanged -34.8 -56.15 5.0\n"));
		assertEquals("-34.8", text(screen, R.id.vLat));
		assertEquals("-56.15", text(screen, R.id.vLng));
	}
}
