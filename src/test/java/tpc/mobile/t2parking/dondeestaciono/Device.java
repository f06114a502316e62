package tpc.mobile.t2parking.dondeestaciono;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import stubs.server.StubBackend;

/**
 * The host's part for tests and the start command: the stub backend reached through the proxy
 * setting, permissions, the main looper and the activities Android would start.
 */
public final class Device {

	private static final TimeZone OWN_ZONE = TimeZone.getDefault();
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();
	/**
	 * The phone's zone while the backend runs: the one whose local time was 10:05 when the tests began,
	 * inside the paid window (10:00-18:00) and before the 11:00 tickets they buy, at any hour of the
	 * machine. One zone for every test, as the app keeps the date formats made in its first zone.
	 */
	private static final TimeZone PAID_HOURS = zoneAt(10 * 60 + 5);

	private Device() {
	}

	private static TimeZone zoneAt(int localMinuteOfDay) {
		long offset = Math.floorMod(localMinuteOfDay - System.currentTimeMillis() / 60000 + 720, 1440) - 720;
		return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60));
	}

	/** Starts a fresh stub backend, points the app's URLs at it and sets the phone's clock in the paid window. */
	public static StubBackend backend() {
		freshLocalBroadcasts();
		TimeZone.setDefault(PAID_HOURS);
		return StubBackend.start().useAsProxy();
	}

	/**
	 * Cancels and stops the app's request queue, closes the stub backend and gives the JVM back its
	 * own time zone. Without the cancel, a reply still on its way would be handed to the main looper
	 * after this test and run while the next test's application is not made yet.
	 */
	public static void stop(StubBackend backend) {
		RequestQueue queue = DondeEstacionoApp.getInstance().getRequestQueue();
		queue.cancelAll(request -> true);
		queue.stop();
		backend.stop();
		TimeZone.setDefault(OWN_ZONE);
		CONTROLLERS.clear();
	}

	public static void grantLocation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.WRITE_SMS);
	}

	/** Runs the main looper until the condition holds, giving Volley's threads time to answer. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the activity starts another one, then starts that one as Android would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A next(Activity from, Class<A> expected) {
		Intent[] started = new Intent[1];
		idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		return remember(Robolectric.buildActivity(expected, started[0]).setup());
	}

	public static <A extends Activity> A start(Class<A> cls) {
		return remember(Robolectric.buildActivity(cls).setup());
	}

	private static <A extends Activity> A remember(ActivityController<A> controller) {
		CONTROLLERS.put(controller.get(), controller);
		return controller.get();
	}

	/** Destroys the activity and makes it again from its saved state, as a rotation does. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A recreate(A activity) {
		return remember((ActivityController<A>) CONTROLLERS.get(activity).recreate());
	}

	/** Starts the launcher activity and lets its splash time pass. */
	public static DondeEstacionoActivity splash() {
		DondeEstacionoActivity splash = start(DondeEstacionoActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	/** A GPS fix, as the device's location provider reports it. */
	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views, in layout order. */
	public static String screenText(View root) {
		StringBuilder out = new StringBuilder();
		collect(root, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** A phone validated as the app stores it, with the given plates saved (the first one the default). */
	public static void validated(String phone, String... plateAndLabel) {
		android.content.Context ctx = RuntimeEnvironment.getApplication();
		tpc.mobile.t2parking.dondeestaciono.utils.SessionStore.setAuthState(ctx, AuthActivity.AuthState.VALIDATED);
		tpc.mobile.t2parking.dondeestaciono.utils.SessionStore.setPhone(ctx, phone);
		tpc.mobile.t2parking.dondeestaciono.utils.SessionStore.setPhoneValidated(ctx, phone);
		for (int i = 0; i < plateAndLabel.length; i += 2) {
			new tpc.mobile.t2parking.dondeestaciono.model.Matricula(plateAndLabel[i], plateAndLabel[i + 1], i == 0).save();
		}
	}

	/**
	 * Drops the process-wide LocalBroadcastManager, which keeps the Application of the test that made
	 * it first; on a phone the process and its Application live together, so each test needs a fresh one.
	 */
	public static void freshLocalBroadcasts() {
		try {
			java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
