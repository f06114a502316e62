/*
 * Builds a PlateView with an empty attribute set, sets a value and reads back the text of its
 * plate view. Letters and digits separated by a space come out two spaces apart. Other values only
 * lose their spaces, and null shows as empty text.
 */
package tpc.mobile.t2parking.dondeestaciono.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plates show their letters and digits two spaces apart; other values lose their spaces. */
@RunWith(RobolectricTestRunner.class)
public class PlateViewTest {

	private static String shown(String plate) {
		PlateView v = new PlateView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
		v.setPlateVal(plate);
		return v.getPlateVal().getText().toString();
	}

	@Test
	public void platesAreFormatted() {
		assertEquals("SBC  1234", shown("SBC 1234"));
		assertEquals("A1B  123456", shown("A1B 123456"));
		// The hyphen keeps this from counting as letters then digits, so its space is simply
		// removed.
		assertEquals("AB1-2", shown("AB 1-2"));
		assertEquals("", shown(null));
	}
}
