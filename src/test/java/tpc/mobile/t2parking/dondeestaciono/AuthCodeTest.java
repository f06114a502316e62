/*
 * Drives the PIN step of AuthActivity against a stub backend under Robolectric. Each test starts
 * with the activity waiting for a PIN, then delivers the PIN as a real SMS broadcast or types it
 * in. It checks the stored auth state, the fragment shown and the error text. After a right PIN,
 * the test runs the push registration service by hand and checks that the backend holds the token
 * GCMPreferences stored. Main-looper idling and Device.idleUntil let the asynchronous answers land
 * before each assertion.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.fragments.AuthEnterCodeFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.AuthErrorFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifingCodeFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifyCodeSuccessfulFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifyNewPlateFragment;
import tpc.mobile.t2parking.dondeestaciono.gcm.GCMPreferences;
import tpc.mobile.t2parking.dondeestaciono.gcm.RegistrationIntentService;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** The PIN arrives by SMS or is typed, is checked, and the push token is registered. */
@RunWith(RobolectricTestRunner.class)
public class AuthCodeTest {

	/**
	 * Shared with AuthNumberTest, so the activity it leaves waiting is waiting for this number's
	 * PIN.
	 */
	private static final String PHONE = AuthNumberTest.PHONE;

	/**
	 * JUnit makes a new instance per test, so each test gets its own backend, stopped after the
	 * test.
	 */
	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	@Test
	public void pinBySmsValidatesRegistersThePushTokenAndLeadsToTheFirstPlate() {
		// Recreated before the SMS arrives, so the PIN must reach the new activity instance.
		AuthActivity auth = Device.recreate(AuthNumberTest.waitingForPin());

		// The gateway's activation text carrying the PIN the backend issued for this phone.
		sms("99934", StubBackend.SMS_TEXT + backend.lastPin(PHONE));
		Device.idleUntil(() -> SessionStore.getAuthState(auth) == AuthActivity.AuthState.VALIDATED);
		assertEquals(PHONE, SessionStore.getPhone(auth));
		assertTrue(SessionStore.isPhoneValidated(auth));

		// Push registration only runs once the PIN is validated; the success screen waits for its
		// outcome.
		runRegistrationService();
		Device.idleUntil(() -> AuthNumberTest.shown(auth) instanceof VerifyCodeSuccessfulFragment);
		// The token sent to the backend must be the same one stored locally.
		assertEquals(GCMPreferences.getToken(auth), backend.pushToken(PHONE));
		assertEquals(GCMPreferences.GCMStatus.SUCCESS, GCMPreferences.getStatus(auth));
		assertTrue(GCMPreferences.isSentTokenToServer(auth));

		auth.findViewById(R.id.vBtnNext).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AuthNumberTest.shown(auth) instanceof VerifyNewPlateFragment);
	}

	@Test
	public void wrongPinBySmsShowsTheErrorWithRetry() {
		AuthActivity auth = AuthNumberTest.waitingForPin();
		String wrong = wrongPin();

		sms("99934", StubBackend.SMS_TEXT + wrong);
		Device.idleUntil(() -> auth.findViewById(R.id.vBtnRetry).isShown());
		// Moves the clock past the SMS waiting delay to show that the error stays in place instead
		// of switching to manual entry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(VerifingCodeFragment.DELAY_WAITING_CODE_SECONDS));
		assertTrue(AuthNumberTest.shown(auth) instanceof VerifingCodeFragment);
		assertEquals(AuthActivity.AuthState.VALIDATE_ERROR, SessionStore.getAuthState(auth));
		assertEquals("El PIN ingresado no es correcto.", ((TextView) auth.findViewById(R.id.vMsg1)).getText().toString());
		// After a failed check, the error only offers retry.
		assertEquals(View.GONE, auth.findViewById(R.id.vBtnEnterCode).getVisibility());
	}

	@Test
	public void typedPinEmptyWrongExpiredAndRight() {
		AuthActivity auth = AuthNumberTest.waitingForPin();
		toManualEntry(auth);
		// An empty PIN is refused locally with a dialog, and no error screen follows.
		typePin(auth, "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(Device.screenText(dialog.getWindow().getDecorView()).contains(auth.getString(R.string.verify_code_msg_empty)));
		dialog.dismiss();

		typePin(auth, wrongPin());
		assertEquals("El PIN ingresado no es correcto.", errorShown(auth));
		retryToNumberEntry(auth, R.id.vBtnRetry);

		AuthNumberTest.typeNumber(auth, PHONE);
		toManualEntry(auth);
		// The PIN is still the right one, but the backend now rejects it as expired.
		backend.expirePin(PHONE);
		typePin(auth, backend.lastPin(PHONE));
		assertEquals(auth.getString(R.string.auth_verifing_pin_exipred), errorShown(auth));
		retryToNumberEntry(auth, R.id.vBtnRetry);

		AuthNumberTest.typeNumber(auth, PHONE);
		toManualEntry(auth);
		// The fix-phone button on the manual screen also returns to number entry.
		retryToNumberEntry(auth, R.id.vBtnFixPhone);

		AuthNumberTest.typeNumber(auth, PHONE);
		toManualEntry(auth);
		typePin(auth, backend.lastPin(PHONE));
		Device.idleUntil(() -> SessionStore.getAuthState(auth) == AuthActivity.AuthState.VALIDATED);
		runRegistrationService();
		Device.idleUntil(() -> AuthNumberTest.shown(auth) instanceof VerifyCodeSuccessfulFragment);
		assertEquals(PHONE, SessionStore.getPhone(auth));
		assertNotNull(backend.pushToken(PHONE));
	}

	@Test
	public void theErrorScreenKeepsItsMessageWhenRecreated() {
		AuthActivity auth = AuthNumberTest.waitingForPin();
		toManualEntry(auth);
		typePin(auth, wrongPin());
		errorShown(auth);
		AuthActivity again = Device.recreate(auth);
		assertEquals("El PIN ingresado no es correcto.", ((TextView) again.findViewById(R.id.vMsg1)).getText().toString());
	}

	/** A four-digit PIN that is not the one the backend sent. */
	private String wrongPin() {
		// Adds one and wraps within four digits, for example "0427" becomes "0428" and "9999"
		// becomes "0000".
		return String.format("%04d", (Integer.parseInt(backend.lastPin(PHONE)) + 1) % 10000);
	}

	private static void toManualEntry(AuthActivity auth) {
		Device.idleUntil(() -> AuthNumberTest.shown(auth) instanceof VerifingCodeFragment);
		// Thirty seconds with no SMS should switch the waiting screen to manual entry.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(AuthNumberTest.shown(auth) instanceof AuthEnterCodeFragment);
	}

	private static void typePin(AuthActivity auth, String pin) {
		((EditText) auth.findViewById(R.id.vCode)).setText(pin);
		auth.findViewById(R.id.vBtnValidate).performClick();
		// Idling lets the work posted by the click handler run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String errorShown(AuthActivity auth) {
		Device.idleUntil(() -> AuthNumberTest.shown(auth) instanceof AuthErrorFragment);
		assertEquals(AuthActivity.AuthState.VALIDATE_ERROR, SessionStore.getAuthState(auth));
		return ((TextView) auth.findViewById(R.id.vMsg1)).getText().toString();
	}

	private static void retryToNumberEntry(AuthActivity auth, int button) {
		auth.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both retry buttons reset the flow to REINIT, which shows the number-entry restart text.
		assertEquals(AuthActivity.AuthState.REINIT, SessionStore.getAuthState(auth));
		assertTrue(Device.screenText(auth.getWindow().getDecorView()).contains(auth.getString(R.string.verify_num_reinit_msg1)));
	}

	/** Only the gateway's activation text, from any form of its number, gives a PIN. */
	@Test
	public void onlyTheGatewayActivationTextGivesThePin() {
		Context app = RuntimeEnvironment.getApplication();
		List<String> codes = new ArrayList<>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				codes.add(intent.getStringExtra(Consts.Extras.code));
			}
		}, new IntentFilter(Consts.IntentAction.AUTH_VERIFICATION_CODE));
		// Starts in VALIDATING, the state that an accepted PIN moves to CODE_RECEIVED.
		SessionStore.setAuthState(app, AuthActivity.AuthState.VALIDATING);

		// These are refused: another sender, a five-digit PIN, a three-digit PIN, different
		// wording, and a trailing dot.
		sms("099123456", StubBackend.SMS_TEXT + "1111");
		sms("99934", StubBackend.SMS_TEXT + "12345");
		sms("99934", StubBackend.SMS_TEXT + "123");
		sms("99934", "Su PIN de activacion es 2222");
		sms("99934", StubBackend.SMS_TEXT + "3333.");
		assertEquals(AuthActivity.AuthState.VALIDATING, SessionStore.getAuthState(app));
		// The international form of the gateway number is accepted.
		sms("+59899934", StubBackend.SMS_TEXT + "0427");
		assertEquals(AuthActivity.AuthState.CODE_RECEIVED, SessionStore.getAuthState(app));
		// The national form with a leading zero is accepted too, and its code is still broadcast
		// after the state has become CODE_RECEIVED.
		sms("099934", StubBackend.SMS_TEXT + "5555");
		assertEquals(List.of("0427", "5555"), codes);
	}

	/** Runs the push registration service the fragment started, as Android would. */
	static void runRegistrationService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
		// create and then startCommand, with flags 0 and start id 1, run the service the way the
		// system would.
		Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
	}

	/** Delivers an SMS as Android does: a DELIVER PDU in an SMS_RECEIVED broadcast. */
	static void sms(String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[]{pdu(from, text)});
		intent.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// Idling runs the receivers before sms returns, so callers can assert right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); // no SMSC
		out.write(0x04); // SMS-DELIVER, no more messages
		// The leading plus is dropped from the digits and signalled instead by the type-of-address
		// byte.
		boolean intl = from.startsWith("+");
		String digits = intl ? from.substring(1) : from;
		// The address length counts digits, not bytes.
		out.write(digits.length());
		out.write(intl ? 0x91 : 0x81);
		// Digits go in swapped pairs, with F padding an odd count; for example, "99934" gives
		// 0x99, 0x39, 0xF4.
		for (int i = 0; i < digits.length(); i += 2) {
			int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			out.write(hi << 4 | (digits.charAt(i) - '0'));
		}
		out.write(0); // PID
		out.write(0); // DCS: GSM 7-bit
		out.write(new byte[]{0x62, 0x21, 0x61, 0x71, 0x05, 0x00, 0x00}, 0, 7); // SCTS
		// The user data length counts characters (septets), not bytes.
		out.write(text.length());
		// Seven bits per character, rounded up to whole bytes; for example, 8 characters take 56
		// bits, which is 7 bytes.
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int bit = i * 7;
			// Keeps seven bits per character; digits, Latin letters and space have the same codes
			// in the GSM default alphabet.
			int c = text.charAt(i) & 0x7F;
			packed[bit / 8] |= (byte) (c << (bit % 8));
			// A character that starts at bit offset 2 or more overflows its byte, so its high bits
			// go into the next byte; at offsets 0 and 1 it fits.
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
			}
		}
		out.write(packed, 0, packed.length);
		return out.toByteArray();
	}
}
