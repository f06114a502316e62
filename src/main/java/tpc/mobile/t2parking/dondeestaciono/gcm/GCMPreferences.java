/*
 * Persists push-registration state through PrefsUtils, with GCM_KEY as the shared group argument
 * for every entry: the token, whether it reached the server, and a status code.
 */
package tpc.mobile.t2parking.dondeestaciono.gcm;

import android.content.Context;

import com.alteria.utils.PrefsUtils;

public class GCMPreferences {

    public static String GCM_KEY = "GCM_KEY";

    private static final String GCM_TOKEN = "GCM_TOKEN";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    private static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    private static final String GCM_STATUS = "GCM_STATUS";

    public static boolean setToken(Context context, String val) {
        return PrefsUtils.setString(context, GCM_KEY, GCM_TOKEN, val);
    }

    public static String getToken(Context context) {
        return PrefsUtils.getString(context, GCM_KEY, GCM_TOKEN);
    }

    public static boolean setSendTokenToServer(Context context, boolean sent) {
        return PrefsUtils.setBool(context, GCM_KEY, SENT_TOKEN_TO_SERVER, sent);
    }

    public static boolean isSentTokenToServer(Context context) {
        return PrefsUtils.getBool(context, GCM_KEY, SENT_TOKEN_TO_SERVER);
    }

    /**
     * The status is stored as its ordinal, so NONE, SUCCESS and FAIL are saved as 0, 1 and 2;
     * reordering or inserting enum constants changes the meaning of values already saved.
     */
    public static boolean setStatus(Context context, GCMStatus status) {
        return PrefsUtils.setInt(context, GCM_KEY, GCM_STATUS, status.ordinal());
    }

    /**
     * Reverses setStatus by indexing values() with the stored int, so a stored 2 comes back as
     * FAIL.
     */
    public static GCMStatus getStatus(Context context) {
        return GCMStatus.values()[PrefsUtils.getInt(context, GCM_KEY, GCM_STATUS)];
    }

    public static enum GCMStatus {NONE, SUCCESS, FAIL}

    /*
     * Push Plazas GCM Actions
     */
    public static final class PushActions {
        public static final String ACTION_UPDATE_PLAZA = "ACTION_UPDATE_PLAZA";
    }

}
