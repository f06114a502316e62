/*
 * Robolectric tests of the first-plate step on the auth screen after the phone is validated, each
 * run against its own stub backend that is stopped after the test. The first test submits empty
 * fields and checks both input errors and an empty plate table. It then fills the fields and
 * checks the stored default plate, the auth state and the hand-off to Home. The second checks that
 * two Done presses store one plate, and that recreating the screen right after the click, before
 * idling, stores none.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** The first plate is required, saved as the default, and Home opens. */
@RunWith(RobolectricTestRunner.class)
public class FirstPlateTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own stub backend.
	 */
	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	@Test
	public void emptyFieldsShowErrorsAndAFilledPlateIsSavedAsDefault() {
		Device.grantLocation();
		Device.validated(AuthNumberTest.PHONE);
		AuthActivity auth = Device.start(AuthActivity.class);

		auth.findViewById(R.id.vBtnEnterPlate).performClick();
		// Idles the main looper a second so work posted by the click has run before the errors are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(auth.getString(R.string.plate_new_msg_empty_plate), ((TextInputLayout) auth.findViewById(R.id.vPlateInput)).getError().toString());
		assertEquals(auth.getString(R.string.plate_new_msg_empty_lbl), ((TextInputLayout) auth.findViewById(R.id.vEtiquetaInput)).getError().toString());
		// A failed submit must leave the plate table with no rows.
		assertTrue(Matricula.listAll(Matricula.class).isEmpty());

		((EditText) auth.findViewById(R.id.vPlate)).setText("SBC 1234");
		((EditText) auth.findViewById(R.id.vEtiqueta)).setText("AUTO");
		auth.findViewById(R.id.vBtnEnterPlate).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		Matricula plate = Matricula.getDefault();
		// The stored value drops the typed space: "SBC 1234" becomes "SBC1234", while the label is
		// kept as typed.
		assertEquals("SBC1234", plate.getVal());
		assertEquals("AUTO", plate.getLbl());
		assertEquals(AuthActivity.AuthState.VALIDATED, SessionStore.getAuthState(auth));
		Device.next(auth, HomeActivity.class);
		assertTrue(auth.isFinishing());
	}

	@Test
	public void aSecondDoneSavesNoSecondPlateAndLeavingBeforeTheSaveSavesNone() {
		Device.validated(AuthNumberTest.PHONE);
		AuthActivity auth = Device.start(AuthActivity.class);
		((EditText) auth.findViewById(R.id.vPlate)).setText("SBC 1234");
		EditText label = (EditText) auth.findViewById(R.id.vEtiqueta);
		label.setText("AUTO");
		// Two Done actions in a row from the label field; the count check below allows only one
		// stored plate.
		label.onEditorAction(EditorInfo.IME_ACTION_DONE);
		label.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, Matricula.listAll(Matricula.class).size());

		// Empties the plate table so the second half starts from zero rows.
		Matricula.deleteAll(Matricula.class);
		AuthActivity again = Device.start(AuthActivity.class);
		((EditText) again.findViewById(R.id.vPlate)).setText("SBC 1234");
		((EditText) again.findViewById(R.id.vEtiqueta)).setText("AUTO");
		again.findViewById(R.id.vBtnEnterPlate).performClick();
		// Recreates the activity straight after the click, before the looper is idled, and then
		// expects no plate to be stored.
		Device.recreate(again);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(Matricula.listAll(Matricula.class).isEmpty());
	}
}
