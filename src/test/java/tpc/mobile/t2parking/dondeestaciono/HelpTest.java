/*
 * Walks the six help slides with the Prev and Next buttons, checking the pager index and both
 * button labels at each step. The buttons also close the screen at either end: Next on the last
 * slide and Prev (labelled SALTAR) on the first both finish the activity.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Six help slides, the Prev/Next labels per page, and the buttons that close it. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Joins both button texts with a slash, e.g. "ANTERIOR/SIGUIENTE", so one assert covers both
	 * labels.
	 */
	private static String labels(HelpActivity help) {
		return ((Button) help.findViewById(R.id.vBtnPrev)).getText() + "/" + ((Button) help.findViewById(R.id.vBtnNext)).getText();
	}

	@Test
	public void slidesAreWalkedWithPrevAndNext() {
		HelpActivity help = Device.start(HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.vPager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals(6, ((ViewGroup) help.findViewById(R.id.vIndicator)).getChildCount());
		assertEquals("SALTAR/SIGUIENTE", labels(help));

		// Pages 1 to 4 show ANTERIOR/SIGUIENTE; page 5, the last of six, shows FINALIZAR on Next.
		for (int page = 1; page < 6; page++) {
			help.findViewById(R.id.vBtnNext).performClick();
			assertEquals(page, pager.getCurrentItem());
			assertEquals(page < 5 ? "ANTERIOR/SIGUIENTE" : "ANTERIOR/FINALIZAR", labels(help));
		}
		// From page 5, Prev goes back to 4 and Next returns to 5 without finishing; only the
		// following Next on 5 finishes.
		help.findViewById(R.id.vBtnPrev).performClick();
		assertEquals(4, pager.getCurrentItem());
		help.findViewById(R.id.vBtnNext).performClick();
		assertFalse(help.isFinishing());
		help.findViewById(R.id.vBtnNext).performClick();
		assertTrue(help.isFinishing());

		HelpActivity again = Device.start(HelpActivity.class);
		again.findViewById(R.id.vBtnPrev).performClick();
		assertTrue(again.isFinishing());
	}
}
