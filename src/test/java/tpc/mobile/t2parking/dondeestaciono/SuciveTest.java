/*
 * Drives the SUCIVE padrón query in SuciveActivity through query(), which fills the padrón field
 * and taps Consultar. An empty padrón only gives a toast. One padrón gets a no-debt answer in the
 * result view, and another gets a refusal dialog that names the stored plate. Finally, a back
 * press made before the refusal arrives must leave the activity with its query form.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubBackend;

/** The SUCIVE plate query. */
@RunWith(RobolectricTestRunner.class)
public class SuciveTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/**
	 * Idles before filling the field so earlier UI work has settled, and again after the tap so
	 * the request gets under way.
	 */
	private static void query(SuciveActivity sucive, String padron) {
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) sucive.findViewById(R.id.vPadron)).setText(padron);
		sucive.findViewById(R.id.vBtnConsultar).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void padronIsAskedForAndTheBackendAnswersOrErrs() {
		// The stored plate reappears in the refusal message below, as SAB1234 without its space.
		Device.validated("098765432", "SAB 1234", "AUTO");
		SuciveActivity sucive = Device.start(SuciveActivity.class);
		query(sucive, "");
		assertEquals(sucive.getString(R.string.sucive_msg_enter_padron), ShadowToast.getTextOfLatestToast());

		query(sucive, "902345");
		TextView result = (TextView) sucive.findViewById(R.id.vResult);
		Device.idleUntil(() -> result.getVisibility() == View.VISIBLE);
		assertTrue(result.getText().toString().contains("no registra deudas"));

		// Back leaves the result so the next query is made from the form again.
		sucive.onBackPressed();
		query(sucive, "114455");
		Device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
		MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
		assertEquals("La matrícula SAB1234 no corresponde al padrón indicado.", dialog.getContentView().getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(sucive.findViewById(R.id.vBtnConsultar));

		((EditText) sucive.findViewById(R.id.vPadron)).setText("114455");
		sucive.findViewById(R.id.vBtnConsultar).performClick();
		// Applies the fragment change the tap queued, so the next back press acts on it and not on
		// an earlier screen.
		sucive.getSupportFragmentManager().executePendingTransactions();
		sucive.onBackPressed();
		// A full wall-clock second of idling gives the late answer time to be delivered.
		long answered = System.currentTimeMillis() + 1000;
		Device.idleUntil(() -> System.currentTimeMillis() > answered); // the refusal comes after the screen has gone
		assertNotNull(sucive.findViewById(R.id.vBtnConsultar));
	}
}
