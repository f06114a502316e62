package com.alteria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * Clase de conveniencia para trabajar con {@link SharedPreferences}
 * 
 * @see SharedPreferences
 */
public class PrefsUtils {
	/**
	 * Every method opens the file named by prefixPref in private mode. The same key in two
	 * different files holds two separate values.
	 */
	public static final String TAG = "PrefsUtils";
	
	/**
	 * Inserta un valor de tipo String en el {@link SharedPreferences}
	 * @param prefixPref Nombre del fichero de preferencias
	 */
	public static boolean setString(Context context, String prefixPref, String key, String value) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit() writes to disk on the calling thread and returns whether the write succeeded.
		return editor.commit();
	}

	/**
	 * Obtiene un valor del {@link SharedPreferences} de tipo String
	 * @param prefixPref Nombre del fichero de preferencias
	 * @param key Clave del {@link SharedPreferences} de la que queremos obtener el valor
	 */
	public static String getString(Context context, String prefixPref, String key) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		// A missing key gives null.
		return prefs.getString(key, null);
	}
	
	/**
	 * Inserta un valor de tipo Boolean en el {@link SharedPreferences}
	 * @param prefixPref Nombre del fichero de preferencias
	 */
	public static boolean setBool(Context context, String prefixPref, String key, boolean value) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	/**
	 * Obtiene un valor del {@link SharedPreferences} de tipo Boolean
	 * @return valor del {@link SharedPreferences} de la clave seleccionada
	 */
	public static boolean getBool(Context context, String prefixPref, String key) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		// A missing key gives false, which looks the same as a stored false.
		return prefs.getBoolean(key, false);
	}
	
	/**
	 * Inserta un valor de tipo Int en el {@link SharedPreferences}
	 * @param prefixPref Nombre del fichero de preferencias
	 */
	public static boolean setInt(Context context, String prefixPref, String key, int value) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	/**
	 * Obtiene un valor del {@link SharedPreferences} de tipo Int
	 * @return valor del {@link SharedPreferences} de la clave seleccionada
	 */
	public static int getInt(Context context, String prefixPref, String key) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		// A missing key gives 0. Use the overload below when 0 is a valid stored value. Reading a
		// key stored as another type throws ClassCastException.
		return prefs.getInt(key, 0);
	}

	public static int getInt(Context context, String prefixPref, String key, int defualtVal) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		return prefs.getInt(key, defualtVal);
	}
	
	public static boolean setFloat(Context context, String prefixPref, String key, float value) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(key, value);
		return editor.commit();
	}
	
	public static float getFloat(Context context, String prefixPref, String key) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		// A missing key gives 0.0f.
		return prefs.getFloat(key, 0);
	}

	/**
	 * Writes every key and value in the file to logcat at debug level.
	 */
	public static void logPrefs(Context context, String prefixPref) {
		SharedPreferences prefs =
				context.getSharedPreferences(prefixPref, Context.MODE_PRIVATE);
		Map<String, ?> allEntries = prefs.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
		}
	}
}
