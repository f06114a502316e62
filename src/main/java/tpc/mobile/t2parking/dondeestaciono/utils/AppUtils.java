/*
 * Static helpers for phone-number formatting, running-activity checks and build-variant checks.
 * The two task checks build the expected component string from this package plus the activity's
 * simple name and compare it with a task's top activity. isAppOnForeground instead looks for a
 * foreground process named like the package. The flavor and environment checks compare strings
 * from the build-generated BuildConfig.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.BuildConfig;

public class AppUtils {

	/**
	 * Quita el +598 (o 598) del numero telefonico
	 * 
	 * @param value
	 *            "+59892345678"
	 * @return "092345678"
	 */
	public static String fixPhoneNumber(String value) {
		if (value.startsWith("+598")) {
			value = value.substring(4);
			value = "0" + value;
		} else if (value.startsWith("598")) {
			// Without the plus sign only three characters are removed: "59892345678" becomes
			// "092345678".
			value = value.substring(3);
			value = "0" + value;
		}
		return value;
	}

	/**
	 * Verifica que el activity este corriendo.
	 * 
	 * @param ctx
	 *            Contexto.
	 * @param activityClass
	 *            la clase del activity a verificar.
	 * @return true si el activity esta corriendo.
	 */
	public static boolean isActivityRunning(final Context ctx,
			final Class<?> activityClass) {
		// Only the simple name is used, so the match works only for activities declared directly
		// in the root package, not in subpackages.
		String activityName = activityClass.getSimpleName();

		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> activitys = manager
				.getRunningTasks(Integer.MAX_VALUE);

		for (int i = 0; i < activitys.size(); i++) {
			// ComponentName.toString() renders as ComponentInfo{package/class}, the same format
			// built on the next line; case is ignored in the comparison.
			String componenteActual = activitys.get(i).topActivity.toString();
			String componente = "ComponentInfo{tpc.mobile.t2parking.dondeestaciono/tpc.mobile.t2parking.dondeestaciono."
					+ activityName + "}";

			if (componenteActual.equalsIgnoreCase(componente)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAppForground(Context ctx, Class<?> activityClass) {
		ActivityManager mActivityManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> l = mActivityManager
				.getRunningTasks(Integer.MAX_VALUE);
		// Only the first task in the list is examined, and an empty list gives false; the
		// comparison here is case-sensitive.
		if (l.size() > 0) {
			ActivityManager.RunningTaskInfo ar = l.get(0);
			String activityName = activityClass.getSimpleName();

			if (ar.topActivity
					.toString()
					.equals("ComponentInfo{tpc.mobile.t2parking.dondeestaciono/tpc.mobile.t2parking.dondeestaciono."
							+ activityName + "}")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The process must both be at foreground importance and have the package name as its
			// process name; processes with other names do not count.
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDondeEstacionoFlavor() {
		return BuildConfig.FLAVOR.equals("dondeestaciono");
	}

	public static boolean isBuscaParkFlavor() {
		return BuildConfig.FLAVOR.equals("buscapark");
	}
	public static boolean isCntParkingFlavor() {
		return BuildConfig.FLAVOR.equals("cntparking");
	}

	public static boolean isDevEnvironment() {
		return BuildConfig.ENVIRONMENT.equals("dev");
	}

	public static boolean isPreprodEnvironment() {
		return BuildConfig.ENVIRONMENT.equals("preprod");
	}

	public static boolean isProdEnvironment() {
		return BuildConfig.ENVIRONMENT.equals("prod");
	}
}
