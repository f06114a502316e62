package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Sugar test screen shows "Empty", a tap saves a Book, and a new start shows it. */
@RunWith(RobolectricTestRunner.class)
public class SugarTestActivityTest {

	@Test
	public void aTapSavesABookThatTheNextStartShows() {
		TextView text = (TextView) Device.start(SugarTestActivity.class).findViewById(R.id.vText);
		assertEquals("Empty", text.getText().toString());
		text.performClick();
		assertEquals("Title", ((TextView) Device.start(SugarTestActivity.class).findViewById(R.id.vText)).getText().toString());
	}
}
