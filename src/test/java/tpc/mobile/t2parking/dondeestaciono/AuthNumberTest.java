/*
 * Drives AuthActivity's number-entry step against a stub backend, as a user would. A seven-digit
 * number must be refused with an error dialog, leaving the form editable and the auth state at
 * INIT. A full international number must reach the backend in local form, and the app must then
 * show the PIN-waiting fragment with the state set to VALIDATING. The static helpers typeNumber,
 * shown and waitingForPin let other tests reach the PIN-waiting screen the same way.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.fragments.VerifingCodeFragment;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** The phone number is checked, normalised and sent; the waiting screen follows. */
@RunWith(RobolectricTestRunner.class)
public class AuthNumberTest {

	/**
	 * The local form that "+59899123456" is expected to normalise to; the backend's PIN lookups
	 * use this key, and AuthRulesTest reuses it.
	 */
	static final String PHONE = "099123456";

	/**
	 * JUnit makes one instance per test, so each test gets its own backend and the paid-hours time
	 * zone that Device.backend sets.
	 */
	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		// Cancels the app's pending requests before closing the stub, so no late reply runs in the
		// next test.
		Device.stop(backend);
	}

	/** Types the number on number entry and taps its button. */
	static void typeNumber(AuthActivity auth, String number) {
		((EditText) auth.findViewById(R.id.vNum)).setText(number);
		// The click only starts the work, so the main looper is idled to run what the click posted
		// before the caller asserts; backend replies arrive later, which is why callers wait with
		// Device.idleUntil.
		auth.findViewById(R.id.vBtnValidate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The step fragment the user sees. */
	static Fragment shown(AuthActivity auth) {
		// The container holds one step fragment at a time, so its current fragment is the step on
		// screen.
		return auth.getSupportFragmentManager().findFragmentById(R.id.vContainer);
	}

	/** Done as a user does it: the number is sent and the app waits for the PIN. */
	static AuthActivity waitingForPin() {
		AuthActivity auth = Device.start(AuthActivity.class);
		typeNumber(auth, "+59899123456");
		// Gives the backend reply up to Device.idleUntil's ten seconds to swap in the PIN-waiting
		// fragment.
		Device.idleUntil(() -> shown(auth) instanceof VerifingCodeFragment);
		return auth;
	}

	@Test
	public void shortNumberIsRefusedAndAFullOneIsSentAndAwaitsThePin() {
		// Recreating the activity first checks that a rotation leaves one step fragment in the
		// container, not two.
		AuthActivity auth = Device.recreate(Device.start(AuthActivity.class));
		assertEquals(1, ((ViewGroup) auth.findViewById(R.id.vContainer)).getChildCount());
		assertTrue(Device.screenText(auth.getWindow().getDecorView()).contains(auth.getString(R.string.verify_num_msg1)));

		typeNumber(auth, "0991234");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Device.screenText(dialog.getWindow().getDecorView()).contains(auth.getString(R.string.verify_num_error_invalid_number)));
		// After the refusal, the field stays editable, the spinner stays hidden and no auth
		// progress is stored.
		assertTrue(auth.findViewById(R.id.vNum).isEnabled());
		assertEquals(View.GONE, auth.findViewById(R.id.vLoading).getVisibility());
		assertEquals(AuthActivity.AuthState.INIT, SessionStore.getAuthState(auth));
		// Closes the error so the second attempt starts from the plain form.
		dialog.dismiss();

		typeNumber(auth, "+59899123456");
		Device.idleUntil(() -> shown(auth) instanceof VerifingCodeFragment);
		// The backend holds a PIN for the normalised number and none for the refused one, so the
		// short number never left the app.
		assertNotNull(backend.lastPin(PHONE));
		assertNull(backend.lastPin("0991234"));
		assertEquals(AuthActivity.AuthState.VALIDATING, SessionStore.getAuthState(auth));
		assertEquals(PHONE, SessionStore.getValidatingPhone(auth));
	}
}
