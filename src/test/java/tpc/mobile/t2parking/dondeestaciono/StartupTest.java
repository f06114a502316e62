/*
 * Covers the splash start-up chain in DondeEstacionoActivity: version check, price, location
 * permission and routing, plus its error paths. Each error path or update ends in a
 * MaterialDialog, which dialog() waits for. An optional update (setVersion(8, 7)) offers Update or
 * Later. A mandatory one (8, 8) offers only Update and cannot be cancelled. A backend that is
 * down, or a denied permission, shows a dialog whose button finishes the splash.
 */
package tpc.mobile.t2parking.dondeestaciono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubs.server.StubBackend;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

/** The start-up chain (version, price, permission, routing) and its error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private final StubBackend backend = Device.backend();

	@After
	public void stopBackend() {
		Device.stop(backend);
	}

	/**
	 * The latest Robolectric dialog may be an earlier or non-Material one, so this idles until a
	 * showing MaterialDialog is the latest.
	 */
	private static MaterialDialog dialog() {
		Device.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
		return (MaterialDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void validatedUserWithAPlateIsAskedForLocationThenGoesHome() {
		Device.validated("099123456", "SBC 1234", "Mi auto");

		DondeEstacionoActivity splash = Device.splash();
		Device.idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null);
		// By the time the permission is asked for, the price (28 here) is already stored.
		assertEquals(28.0f, SessionStore.getPrice(splash), 0.001f);
		assertTrue(java.util.Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));

		Device.grantLocation();
		// The result is fed straight to the activity with request code 1, as the system would send
		// it after a grant.
		splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_GRANTED});
		Device.next(splash, HomeActivity.class);
		// The splash finishes once it has routed to Home.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void optionalUpdateOpensTheDownloadUrlOrLaterGoesOnToAuth() {
		backend.setVersion(8, 7);
		Device.grantLocation();
		DondeEstacionoActivity splash = Device.splash();
		MaterialDialog d = dialog();
		assertEquals(splash.getString(R.string.app_new_version), d.getTitleView().getText().toString());
		d.getActionButton(DialogAction.POSITIVE).performClick();
		Intent view = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://demo.backend.example/descargas/dondeestaciono.apk", view.getDataString());
		// The positive button opens the download URL in a VIEW intent and ends the splash.
		assertTrue(splash.isFinishing());

		// Without this reset, dialog() could return the first splash's dialog instead of the
		// second one's.
		ShadowDialog.reset();
		DondeEstacionoActivity later = Device.splash();
		dialog().getActionButton(DialogAction.NEGATIVE).performClick();
		Device.next(later, AuthActivity.class);
	}

	@Test
	public void mandatoryUpdateOffersOnlyUpdate() {
		backend.setVersion(8, 8);
		Device.grantLocation();
		DondeEstacionoActivity splash = Device.splash();
		MaterialDialog d = dialog();
		assertEquals(splash.getString(R.string.btn_update), d.getActionButton(DialogAction.POSITIVE).getText().toString());
		// An empty negative label means no Later choice is shown.
		assertEquals("", d.getActionButton(DialogAction.NEGATIVE).getText().toString());
		assertFalse(shadowOf(d).isCancelable());
		// Ten seconds pass without any activity being started: with no choice made, the splash
		// stays on the dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		org.junit.Assert.assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void backendDownShowsAnErrorWhoseButtonClosesTheApp() {
		backend.stop();
		Device.grantLocation();
		DondeEstacionoActivity splash = Device.splash();
		MaterialDialog d = dialog();
		// Showing the error does not end the app; only its button finishes the splash.
		assertFalse(splash.isFinishing());
		d.getActionButton(DialogAction.POSITIVE).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void deniedPermissionShowsADialogThatCloses() {
		// No grantLocation here, so the permission is requested and can be answered with a denial.
		DondeEstacionoActivity splash = Device.splash();
		Device.idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null);
		splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_DENIED});
		MaterialDialog d = dialog();
		assertFalse(splash.isFinishing());
		d.getActionButton(DialogAction.POSITIVE).performClick();
		assertTrue(splash.isFinishing());
	}
}
