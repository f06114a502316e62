/*
 * Tests the plates screen against a stub backend: choosing the default by radio, adding, editing
 * and deleting plates through the toolbar menu, and Home's fast-buy plate after the screen returns
 * its result. The helpers idle the main looper before reading the list and around a menu action so
 * posted work has run, and open() clicks the row whose stored value matches. Two more tests check
 * that a plate opened for editing stays in edit mode across recreation and that the only plate
 * cannot be deleted.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.model.Matricula;
import tpc.mobile.t2parking.dondeestaciono.widgets.PlateView;

/** The plates screen (default radio, add, edit, delete) and Home's refresh on return. */
@RunWith(RobolectricTestRunner.class)
public class PlatesTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/**
	 * Idles first so work posted by a previous action has run before the list is read.
	 */
	private static ListView list(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) a.findViewById(R.id.vList);
	}

	/**
	 * Builds a fresh row view from the adapter with no view to reuse, so it reflects the current
	 * data.
	 */
	private static View row(Activity a, int i) {
		ListView list = list(a);
		return list.getAdapter().getView(i, null, list);
	}

	private static void menu(MatriculasActivity a, int id) {
		// Idles before and after the menu action so the screen is settled first and the action's
		// effects have run afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		((Toolbar) a.findViewById(R.id.vAppBar)).getMenu().performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches the stored value without the space, e.g. "SAB1234"; the loop does not stop, so every
	 * matching row is clicked.
	 */
	private static void open(MatriculasActivity a, String plate) {
		ListView list = list(a);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Matricula) list.getAdapter().getItem(i)).getVal().equals(plate)) {
				// A null view is passed; the item click gets position i and id i.
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, String plate, String lbl) {
		((EditText) a.findViewById(R.id.vPlate)).setText(plate);
		((EditText) a.findViewById(R.id.vEtiqueta)).setText(lbl);
	}

	@Test
	public void platesAreChosenAddedEditedAndDeletedAndHomeShowsTheNewDefault() {
		Device.grantLocation();
		// Two stored plates: SAB 1234 labelled AUTO and SCD 5678 labelled MOTO.
		Device.validated("098765432", "SAB 1234", "AUTO", "SCD 5678", "MOTO");
		HomeActivity home = Device.start(HomeActivity.class);
		home.findViewById(R.id.vMenuOptMatriculas).performClick();
		// Home starts the plates screen for a result; the test builds it from that same intent so
		// the result can be handed back later.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		MatriculasActivity plates = Robolectric.buildActivity(MatriculasActivity.class, started.intent).setup().get();

		assertEquals(2, list(plates).getAdapter().getCount());
		// Row 1 is SCD 5678; its radio makes it the default, and only its radio may be selected
		// afterwards.
		row(plates, 1).findViewById(R.id.vBtnDefault).performClick();
		assertEquals("SCD5678", Matricula.getDefault().getVal());
		assertTrue(row(plates, 1).findViewById(R.id.vBtnDefault).isSelected() && !row(plates, 0).findViewById(R.id.vBtnDefault).isSelected());

		plates.findViewById(R.id.vBtnAdd).performClick();
		menu(plates, R.id.vMenuSave);
		assertEquals(plates.getString(R.string.plate_new_msg_empty_plate), ((TextInputLayout) plates.findViewById(R.id.vPlateInput)).getError());
		assertEquals(plates.getString(R.string.plate_new_msg_empty_lbl), ((TextInputLayout) plates.findViewById(R.id.vEtiquetaInput)).getError());
		type(plates, "XYZ 999", "Trabajo");
		menu(plates, R.id.vMenuSave);
		assertEquals(3, list(plates).getAdapter().getCount());
		// The test expects find to match the lowercase, spaceless "xyz999" and the label to be
		// stored upper-case.
		assertEquals("TRABAJO", Matricula.find("xyz999").lbl);

		open(plates, "SAB1234");
		type(plates, "SAB 4321", "Familia");
		menu(plates, R.id.vMenuSave);
		// Editing replaces the plate: the new value carries the label and the old value is no
		// longer found.
		assertEquals("FAMILIA", Matricula.find("SAB 4321").lbl);
		assertEquals(null, Matricula.find("SAB 1234"));

		open(plates, "SCD5678");
		menu(plates, R.id.vMenuDelete);
		assertEquals(2, list(plates).getAdapter().getCount());
		// Deleting the default SCD 5678 leaves either remaining plate as the new default.
		Matricula promoted = Matricula.getDefault();
		assertTrue(promoted.getVal().equals("SAB4321") || promoted.getVal().equals("XYZ999"));

		plates.onBackPressed();
		assertTrue(plates.isFinishing());
		Intent result = shadowOf(plates).getResultIntent();
		assertTrue(result.getBooleanExtra("changesPlate", false));
		// Hands the plates screen's result back to Home, which must then show the new default on
		// its fast-buy card.
		shadowOf(home).receiveResult(started.intent, shadowOf(plates).getResultCode(), result);
		// The regex inserts two spaces between the last letter and the first digit, e.g. SAB4321
		// becomes "SAB  4321", as the plate view shows it.
		assertEquals(promoted.getVal().replaceFirst("(?<=[A-Z])(?=[0-9])", "  "), ((PlateView) home.findViewById(R.id.vFastBuyPlate)).getPlateVal().getText().toString());
	}

	@Test
	public void aPlateOpenedForEditingIsStillEditedAfterRecreation() {
		Device.validated("098765432", "SAB 1234", "AUTO");
		MatriculasActivity plates = Device.start(MatriculasActivity.class);
		open(plates, "SAB1234");
		// After recreation the open plate must still show the edit message.
		MatriculasActivity again = Device.recreate(plates);
		assertEquals(again.getString(R.string.plate_detail_msg_edit), ((TextView) again.findViewById(R.id.vMsg1)).getText().toString());
	}

	@Test
	public void theOnlyPlateCannotBeDeleted() {
		Device.validated("098765432", "SAB 1234", "AUTO");
		MatriculasActivity plates = Device.start(MatriculasActivity.class);
		open(plates, "SAB1234");
		menu(plates, R.id.vMenuDelete);
		// With a single plate, delete only shows a toast and the row stays.
		assertEquals("Debes tener al menos una matrícula", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Matricula.listAll(Matricula.class).size());
	}
}
