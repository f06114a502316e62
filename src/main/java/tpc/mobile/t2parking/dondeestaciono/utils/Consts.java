/*
 * Central constants: the gateway number that SMSReceiver compares senders against, an hour window
 * from 10:00 to 18:00, and purchase amounts in minutes. It also holds shared date formatters with
 * their patterns, request and result codes, intent action names and the extras key for a
 * verification code. compareTimes orders two Calendars by time of day alone, ignoring the date.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Consts {

	public static final String SMS_GW_NUMBER_ANTEL = "99934";

	public static final int START_HOUR = 10;
	public static final int START_MIN = 0;
	public static final int END_HOUR = 18;
	public static final int END_MIN = 0;

	public static final int BUY_MIN_MINS = 30;
	/**
	 * 8 * 60 = 480; from 30 to 480 in steps of 30 gives 16 amounts.
	 */
	public static final int BUY_MAX_MINS = 8 * 60;
	public static final int BUY_STEP_MINS = 30;

	/**
	 * The patterns are declared further down, but as compile-time constant strings they are
	 * inlined, so these formatters get the real pattern rather than null. SimpleDateFormat is not
	 * synchronized, so these shared instances need outside locking when used from several threads.
	 */
	public static final SimpleDateFormat SDF_HOUR_OF_DAY_MIN = new SimpleDateFormat(
			Consts.DATE_FORMAT_HOUR_OF_DAY_MIN);

	public static final SimpleDateFormat SDF_TICKETS_DAY = new SimpleDateFormat(
			Consts.DATE_FORMAT_TICKETS_DAY);
	public static final SimpleDateFormat SDF_TICKETS_COMPLETE = new SimpleDateFormat(
			Consts.DATE_FORMAT_TICKETS_COMPLETE);
	public static final SimpleDateFormat SDF_DATE_HH_MM = new SimpleDateFormat(
			Consts.DATE_FORMAT_DATE_HH_MM);
	public static final SimpleDateFormat SDF_DAY = new SimpleDateFormat(
			Consts.DATE_FORMAT_DAY);
	/**
	 * Only this formatter is fixed to a Spanish locale, so "MMM" gives Spanish month
	 * abbreviations; the others use the default locale.
	 */
	public static final SimpleDateFormat SDF_MONTH = new SimpleDateFormat(
			Consts.DATE_FORMAT_MONTH, new Locale("ES"));

	public static final String DATE_FORMAT_HOUR_OF_DAY_MIN = "HH:mm";
	public static final String DATE_FORMAT_DATE_HH_MM = "dd/MM/yyyy HH:mm";
	public static final String DATE_FORMAT_DAY = "dd";
	public static final String DATE_FORMAT_MONTH = "MMM";
	public static final String DATE_FORMAT_TICKETS_DAY = "dd/MM/yyyy";
	public static final String DATE_FORMAT_TICKETS_COMPLETE = "dd/MM/yyyy HH:mm:ss";

	/**
	 * @return
	 *         <li>0 : HH:MM(ignorando dd:MM:YYYY) iguales.
	 *         <li>negativo : HH:MM(ignorando dd:MM:YYYY) d1 es antes.
	 *         <li>positivo : HH:MM(ignorando dd:MM:YYYY) d1 es despues.
	 */
	public static int compareTimes(Calendar d1, Calendar d2) {
		// With each calendar's zone and daylight offsets added, the remainder is milliseconds since
		// local midnight, always below 86,400,000, so the cast to int cannot overflow.
		int s1 = (int) ((d1.getTimeInMillis() + d1.get(Calendar.ZONE_OFFSET) + d1.get(Calendar.DST_OFFSET)) % DateUtils.DAY_IN_MILLIS);
		int s2 = (int) ((d2.getTimeInMillis() + d2.get(Calendar.ZONE_OFFSET) + d2.get(Calendar.DST_OFFSET)) % DateUtils.DAY_IN_MILLIS);
		// Example: d1 at 09:30 and d2 at 18:00 local give 34,200,000 - 64,800,000 = -30,600,000,
		// so d1 is before.
		return (s1 - s2);
	}

	public static final class Requests {
		public static final int MATRICULAS = 1001;
		public static final int BUY_TICKET = 1002;
		public static final int CONFIG = 1003;
	}

	public static final class Results {
		/**
		 * -2 stays apart from Activity.RESULT_OK (-1) and RESULT_CANCELED (0).
		 */
		public static final int RESULT_FINISH = -2;
	}

	public static final class Extras {
		public static final String code = "code";
	}

	public static final class IntentAction {
		public static final String CLEAR_TICKETS_DAY = "tpc.mobile.t2parking.buscapark.CLEAR_TICKETS_DAY";
		/**
		 * SMSReceiver broadcasts the received PIN under this action, with the value stored under
		 * Extras.code.
		 */
		public static final String AUTH_VERIFICATION_CODE = "tpc.mobile.t2parking.buscapark.AUTH_VERIFY_CODE";
		public static final String BUY_TICKET_DAY_UPDATE = "tpc.mobile.t2parking.buscapark.BUY_TICKET_DAY_UPDATE";
		public static final String BUY_TICKET_CHECK = "tpc.mobile.t2parking.dondeestaciono.BUY_TICKET_CHECK";
		public static final String SIM_STATUS_CHANGE = "tpc.mobile.t2parking.buscapark.SIM_STATUS_CHANGE";
	}
}
