/*
 * Tests the map tab of Home against a stub backend. home() validates a phone with a default plate,
 * sets the price, grants location, builds Home and waits until plaza 6's marker appears. map()
 * finds the map fragment by its pager tag, and marker() looks up a plaza's marker view by content
 * description. One test checks that the buy sheet keeps its plaza across recreation; the other
 * checks the camera follows the fix, marker images by plaza state, the busy dialog, cancel moving
 * the pager, and the full buy down to the buy process intent.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.fragments.PlazaBusyDialogFragment;
import tpc.mobile.t2parking.dondeestaciono.fragments.T2ParkingMapFragment;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/** A validated phone with a default plate, as the app stores them, then Home on its map tab. */
	static ActivityController<HomeActivity> home() {
		Device.validated("099123456", "SAB 1234", "Auto");
		SessionStore.setPrice(RuntimeEnvironment.getApplication(), 28f);
		Device.grantLocation();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Waits for plaza 6's marker before any test reads the map.
		Device.idleUntil(() -> marker(home.get(), "6") != null);
		return home;
	}

	static T2ParkingMapFragment map(HomeActivity home) {
		// FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position, so
		// position 0 is the map.
		return (T2ParkingMapFragment) home.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
	}

	/** The marker view of a plaza drawn on its own, or null. */
	static ImageView marker(HomeActivity home, String plazaId) {
		ArrayList<View> found = new ArrayList<>();
		// Content-description search matches substrings, e.g. "1" would also find a marker for
		// "10", so the loop keeps only an exact match.
		map(home).getView().findViewsWithText(found, plazaId, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		for (View v : found) {
			if (plazaId.contentEquals(v.getContentDescription())) {
				return (ImageView) v;
			}
		}
		return null;
	}

	static void zoomIn(HomeActivity home) {
		// Moves the camera to zoom 20 at a point near the test plazas before markers are clicked
		// or read.
		map(home).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.906, -56.189), 20));
	}

	/** Whether the marker shows the given marker_* image (checked above the label). */
	static boolean drawnWith(ImageView marker, int res) {
		Bitmap shown = ((BitmapDrawable) marker.getDrawable()).getBitmap();
		Bitmap plain = BitmapFactory.decodeResource(marker.getResources(), res);
		// Compares only the pixel at x 24, y 6 of the drawn bitmap with the same pixel of the
		// decoded resource.
		return shown.getPixel(24, 6) == plain.getPixel(24, 6);
	}

	@Test
	public void theBuySheetKeepsItsPlazaWhenRecreated() {
		ActivityController<HomeActivity> controller = home();
		zoomIn(controller.get());
		marker(controller.get(), "1").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreates through the controller after the sheet is shown; the sheet must come back with
		// plaza A01, the plate and 30 minutes.
		HomeActivity again = controller.recreate().get();
		String shown = Device.screenText(dialog(again, T2ParkingMapFragment.BUY_DIALOG).getView());
		assertTrue(shown, shown.contains("Plaza: A01") && shown.contains("SAB  1234") && shown.contains("Minutos: 30"));
	}

	@Test
	public void mapDrawsPlazasByStateAndBuysAFreeOne() {
		HomeActivity home = home().get();
		// Sends a fix after Home is up; the camera target must then equal it to within 1e-9.
		Device.fix(-34.9061, -56.1912);
		LatLng target = map(home).getMap().getCameraPosition().target;
		assertEquals(-34.9061, target.latitude, 1e-9);
		assertEquals(-56.1912, target.longitude, 1e-9);

		zoomIn(home);
		assertTrue(drawnWith(marker(home, "1"), R.drawable.marker_green));
		assertTrue(drawnWith(marker(home, "3"), R.drawable.marker_red));
		assertTrue(drawnWith(marker(home, "5"), R.drawable.marker_blue));
		// Negative check showing the pixel comparison tells green from red.
		assertFalse(drawnWith(marker(home, "1"), R.drawable.marker_red));

		marker(home, "3").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A taken plaza, 3, opens the busy dialog under the buy sheet's tag, and its text names
		// A03.
		PlazaBusyDialogFragment busy = (PlazaBusyDialogFragment) dialog(home, T2ParkingMapFragment.BUY_DIALOG);
		assertTrue(((MaterialDialog) busy.getDialog()).getContentView().getText().toString().contains("A03"));
		busy.dismiss();

		marker(home, "2").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling the sheet for plaza 2 must move the pager to page 2.
		dialog(home, T2ParkingMapFragment.BUY_DIALOG).getView().findViewById(R.id.vBtnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewPager) home.findViewById(R.id.vPager)).getCurrentItem());

		((ViewPager) home.findViewById(R.id.vPager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Clock read before and after the tap; the shown start may match either, in case the tap
		// crosses a minute boundary.
		Calendar now = Calendar.getInstance();
		marker(home, "1").performClick();
		String start = Consts.SDF_HOUR_OF_DAY_MIN.format(Calendar.getInstance().getTime());
		shadowOf(Looper.getMainLooper()).idle();
		Fragment sheet = dialog(home, T2ParkingMapFragment.BUY_DIALOG);
		String shown = Device.screenText(sheet.getView());
		// 30 minutes at price 28 per 30 minutes gives "Costo: $ 28.00".
		for (String part : new String[] {"Plaza: A01", "SAB  1234", "Minutos: 30", "Costo: $ 28.00"}) {
			assertTrue(shown, shown.contains(part));
		}
		assertTrue(shown, shown.contains("Inicio: " + Consts.SDF_HOUR_OF_DAY_MIN.format(now.getTime()))
				|| shown.contains("Inicio: " + start));
		// Confirm opens CONFIRM_BUY_DIALOG, whose positive button starts the buy process.
		sheet.getView().findViewById(R.id.vBtnConfirm).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MaterialDialog confirm = (MaterialDialog) ((DialogFragment) dialog(home, "CONFIRM_BUY_DIALOG")).getDialog();
		confirm.getActionButton(DialogAction.POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent buy = shadowOf(home).getNextStartedActivity();
		assertEquals(BuyProcessActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1", buy.getStringExtra("plazaId"));
		// The buy intent carries the fix sent earlier as lat and lng.
		assertEquals(-34.9061, buy.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-56.1912, buy.getDoubleExtra("lng", 0), 1e-9);
	}

	/**
	 * Fails with the tag as message when no fragment has that tag.
	 */
	private static Fragment dialog(HomeActivity home, String tag) {
		Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull(tag, f);
		return f;
	}
}
