package tpc.mobile.t2parking.dondeestaciono.utils;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Compares timestamps by time of day only; the date is ignored.
 */
public class TimeUtils {

	public static final boolean afterTime(Calendar d1, Calendar d2) {
		return afterTime(d1.getTimeInMillis(), d2.getTimeInMillis());
	}

	public static final boolean beforeTime(Calendar d1, Calendar d2) {
		return beforeTime(d1.getTimeInMillis(), d2.getTimeInMillis());
	}

	public static final boolean afterTime(Date d1, Date d2) {
		return afterTime(d1.getTime(), d2.getTime());
	}

	public static final boolean beforeTime(Date d1, Date d2) {
		return beforeTime(d1.getTime(), d2.getTime());
	}

	public static final boolean afterTime(long t1, long t2) {
        return compareTimes(t1, t2) > 0;
	}

	public static final boolean beforeTime(long t1, long t2) {
        return compareTimes(t1, t2) < 0;
	}

	// Compares only the time-of-day part of both timestamps
	private static int compareTimes(long t1, long t2) {
        // With the zone's offset added, the remainder of epoch millis is the local time of day,
        // 0 to 86,399,999 for non-negative input. It fits in an int, and so does the difference.
        int tt1 = (int) ((t1 + TimeZone.getDefault().getOffset(t1)) % DateUtils.DAY_IN_MILLIS);
        int tt2 = (int) ((t2 + TimeZone.getDefault().getOffset(t2)) % DateUtils.DAY_IN_MILLIS);

        return tt1 - tt2;
	}

	/**
	 * Example: 129,600,000 (1.5 days) gives 43,200,000, which is 12:00 UTC.
	 */
	public static long getTimeValue(long t) {
		return (int) (t % DateUtils.DAY_IN_MILLIS);
	}

}
