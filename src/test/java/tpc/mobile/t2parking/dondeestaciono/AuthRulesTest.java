/*
 * Checks two rules that need no screen. AppUtils.fixPhoneNumber must turn both "+598…" and "598…"
 * into the local "0…" form and leave other numbers unchanged. SessionStore.setPhoneValidated must
 * succeed only for the phone already stored.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** The rules phone verification rests on: number form and the validated phone. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

	private static final String PHONE = AuthNumberTest.PHONE;

	@Test
	public void fixPhoneNumberDropsTheCountryCodeOnly() {
		// "+59899123456" loses "+598" and gains a leading 0, giving the nine-digit "099123456".
		assertEquals("099123456", AppUtils.fixPhoneNumber("+59899123456"));
		assertEquals("099123456", AppUtils.fixPhoneNumber("59899123456"));
		assertEquals("99123456", AppUtils.fixPhoneNumber("99123456"));
		// A number with another country code is returned unchanged.
		assertEquals("+5491112345678", AppUtils.fixPhoneNumber("+5491112345678"));
	}

	@Test
	public void onlyTheStoredPhoneCanBeMarkedValidated() {
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(SessionStore.setPhoneValidated(app, PHONE));
		SessionStore.setPhone(app, "098765432");
		assertFalse(SessionStore.setPhoneValidated(app, PHONE));
		assertFalse(SessionStore.isPhoneValidated(app));
		SessionStore.setPhone(app, PHONE);
		assertTrue(SessionStore.setPhoneValidated(app, PHONE));
		assertTrue(SessionStore.isPhoneValidated(app));
	}
}
