/*
 * Opens TermsActivity, checks that its text view holds the terms string, and checks that OK
 * finishes the activity.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The terms text and the OK button that closes it. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

	@Test
	public void termsShowTheTextAndOkCloses() {
		TermsActivity terms = Device.start(TermsActivity.class);
		assertEquals(terms.getString(R.string.terms_text), ((TextView) terms.findViewById(R.id.vText)).getText().toString());
		terms.findViewById(R.id.vBtnOk).performClick();
		assertTrue(terms.isFinishing());
	}
}
