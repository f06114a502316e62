/*
 * Keeps a persistent counter in its own SharedPreferences file: getAlarmCounter reads it,
 * getNextCounter increments and saves it, and clearCounter wipes the file. After a clear, the
 * default of 0 makes the next number 1.
 */
package tpc.mobile.t2parking.dondeestaciono.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alteria.utils.PrefsUtils;

public class AlarmCount {
    public static String SS_KEY = "AlarmCountStore";
    public static final String COUNTER = "COUNTER";

    public static int getAlarmCounter(Context ctx) {
        return PrefsUtils.getInt(ctx, SS_KEY, COUNTER, 0);
    }

    public static int getNextCounter(Context ctx) {
        int c = getAlarmCounter(ctx);
        c++;
        PrefsUtils.setInt(ctx, SS_KEY, COUNTER, c);
        return c;
    }

    public static void clearCounter(Context ctx) {
        SharedPreferences.Editor sh;
        sh = ctx.getSharedPreferences(SS_KEY, Context.MODE_PRIVATE).edit();
        sh.clear();
        sh.commit();
    }
}
