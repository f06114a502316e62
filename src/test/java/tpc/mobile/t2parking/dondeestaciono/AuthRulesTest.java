package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.services.ApiService;
import tpc.mobile.t2parking.dondeestaciono.services.Callback;
import tpc.mobile.t2parking.dondeestaciono.services.actions.BaseResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateCodeResult;
import tpc.mobile.t2parking.dondeestaciono.services.actions.ValidateNumberResult;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** The rules phone verification rests on: number form, validated phone, PIN checking and expiry. */
@RunWith(RobolectricTestRunner.class)
public class AuthRulesTest {

	private static final String PHONE = AuthNumberTest.PHONE;

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void fixPhoneNumberDropsTheCountryCodeOnly() {
		assertEquals("099123456", AppUtils.fixPhoneNumber("+59899123456"));
		assertEquals("099123456", AppUtils.fixPhoneNumber("59899123456"));
		assertEquals("99123456", AppUtils.fixPhoneNumber("99123456"));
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

	/** A PIN is good once, a wrong one leaves it pending, an expired one is refused and dropped. */
	@Test
	public void backendPinIsSingleUseAndExpires() {
		assertNull(validateNumber("0991234"));
		assertNotNull(validateNumber(PHONE));
		int pin = Integer.parseInt(backend.lastPin(PHONE));

		ValidateCodeResult.Data wrong = validatePin((pin + 1) % 10000);
		assertFalse(wrong.validationSuccessful || wrong.pinExpiro);
		assertTrue(validatePin(pin).validationSuccessful);
		assertFalse(validatePin(pin).validationSuccessful);

		validateNumber(PHONE);
		pin = Integer.parseInt(backend.lastPin(PHONE));
		backend.expirePin(PHONE);
		ValidateCodeResult.Data expired = validatePin(pin);
		assertTrue(expired.pinExpiro);
		assertFalse(expired.validationSuccessful);
		assertNull(backend.lastPin(PHONE));
	}

	/** The backend's answer to the number, or null when it refuses it. */
	private static ValidateNumberResult validateNumber(String phone) {
		Object[] out = new Object[2];
		ApiService.validateNumber(phone, "device", answer(out));
		Device.idleUntil(() -> out[1] != null);
		return (ValidateNumberResult) out[0];
	}

	private static ValidateCodeResult.Data validatePin(int pin) {
		Object[] out = new Object[2];
		ApiService.validatePin(PHONE, "device", pin, answer(out));
		Device.idleUntil(() -> out[1] != null);
		return ((ValidateCodeResult) out[0]).result;
	}

	private static <T> Callback<T> answer(Object[] out) {
		return new Callback<T>() {
			@Override
			protected void onSuccess(T result) {
				out[0] = result;
				out[1] = true;
			}

			@Override
			protected void onServiceOperationFail(BaseResult br) {
				out[1] = false;
			}

			@Override
			protected void onFail(Throwable caught) {
				throw new AssertionError(caught);
			}
		};
	}
}
