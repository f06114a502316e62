package com.alteria.utils;

import android.text.TextUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Reads and writes the text of input fields.
 */
public class InputUtils {

	/**
	 * @return the trimmed text of the field.
	 */
	public static String getText(TextView v) {
		return v.getText().toString().trim();
	}

	public static boolean isEmpty(TextView v) {
		return TextUtils.isEmpty(getText(v));
	}

	/**
	 * @return the number in the field, or null when it holds none.
	 */
	public static Integer getInt(TextView v) {
		try {
			return Integer.valueOf(getText(v));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static void setText(TextView v, String text) {
		v.setText(text);
	}

	public static void setNum(TextView v, int num) {
		v.setText(String.valueOf(num));
	}

	/**
	 * Today at the hour and minute the field shows in the given format, or null when the text
	 * does not parse.
	 */
	public static Calendar getCalendar(TextView v, SimpleDateFormat sdf) {
		Calendar shown = Calendar.getInstance();
		try {
			shown.setTime(sdf.parse(getText(v)));
		} catch (ParseException e) {
			return null;
		}
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, shown.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, shown.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
