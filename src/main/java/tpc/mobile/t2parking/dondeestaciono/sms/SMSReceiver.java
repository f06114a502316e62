/*
 * Receives incoming SMS broadcasts and turns each PDU into an SmsMessage. When the sender
 * normalises to the same local number as Consts.SMS_GW_NUMBER_ANTEL, the body goes to
 * handleMsgReceived. That method accepts only a body that is exactly the registration sentence
 * followed by a four-digit PIN. On a match it moves the stored auth state from VALIDATING to
 * CODE_RECEIVED through SessionStore and broadcasts the PIN inside the app. Numbers are compared
 * after getLocalPhoneNumber strips a leading international prefix or a single leading 0.
 */
package tpc.mobile.t2parking.dondeestaciono.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tpc.mobile.t2parking.dondeestaciono.AuthActivity;
import tpc.mobile.t2parking.dondeestaciono.utils.Consts;
import tpc.mobile.t2parking.dondeestaciono.utils.Logger;
import tpc.mobile.t2parking.dondeestaciono.utils.SessionStore;

public class SMSReceiver extends BroadcastReceiver {
    private final static String TAG = "SMSReceiver";

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "SMS recibido");

        Bundle bundle = intent.getExtras();
        SmsMessage msgs[] = null;
        String str = "";

        if (bundle != null) {
            // ---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            // Each PDU becomes its own message and is checked alone, so the sender and PIN checks
            // run once per PDU rather than on a joined body.
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String origNumber = msgs[i].getOriginatingAddress();
                String bodyMsg = msgs[i].getMessageBody()
                        .toString();

                // Messages with no originating address are skipped before the number comparison.
                if (origNumber != null && isSameNumber(origNumber,
                        Consts.SMS_GW_NUMBER_ANTEL)) {
                    handleMsgReceived(context, origNumber, bodyMsg);
                }

                // El cuerpo no se registra: puede contener el PIN de activacion
                str += "SMS from " + origNumber;
                str += "\n";
            }
            Logger.d(TAG, str);
        }
    }

    private void handleMsgReceived(Context context, String origNumber,
            String bodyMsg) {
        Logger.v(TAG, "Verificando SMS recibido");
        // Set to false when the body does not match, which skips both the state change and the
        // broadcast below.
        boolean validMessage = true;
        String code = null;

        // The pattern is anchored with ^ and $, so find() succeeds only when the whole body is the
        // fixed sentence, one whitespace character and exactly four digits. For a body ending in
        // "es 4821", group 2 is "4821".
        String patternActivationCodeAntel = "^(Gracias por registrarse en Estacionamiento Tarifado. Su PIN de activacion es)\\s(\\d{4})$";
        Pattern p = Pattern.compile(patternActivationCodeAntel);
        Matcher m = p.matcher(bodyMsg);
        if (m.find()) {
            code = m.group(2);
            Logger.v(TAG,
                    String.format("Verification Code received from (%s)",
                            origNumber));
        } else {
            Logger.v(TAG, "SMS no reconocido");
            validMessage = false;
        }

        if (validMessage) {
            Logger.v(TAG, "App active");
            AuthActivity.AuthState authState = SessionStore.getAuthState(context);
            // The state moves forward only from VALIDATING; in any other state it is left as it
            // is, but the PIN is still broadcast.
            if (AuthActivity.AuthState.VALIDATING == authState) {
                SessionStore.setAuthState(context, AuthActivity.AuthState.CODE_RECEIVED);
            }
            Intent intent = new Intent();
            intent.setAction(Consts.IntentAction.AUTH_VERIFICATION_CODE);
            intent.putExtra(Consts.Extras.code, code);

            // LocalBroadcastManager delivers only to receivers registered in this app's process,
            // with the PIN under Consts.Extras.code.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * @param number1
     *            cualquiera de las variantes
     * @param number2
     *            cualquiera de las variantes
     */
    private boolean isSameNumber(String number1, String number2) {
        // Both sides are normalised first, so "+59899934", "099934" and "99934" all compare equal.
        if (getLocalPhoneNumber(number1).equals(getLocalPhoneNumber(number2)))
            return true;
        return false;
    }

    /**
     * @param number
     *            numero de uruguay en las posibles variantes de texto
     * @return El numero sin prefijo internacional ni 0 inicial.<br>
     *         Cadena vacia si el numero es null.
     */
    private String getLocalPhoneNumber(String number) {
        if( number == null){
            return "";
        }
        String out = number;
        if (number.startsWith("+")) {
            // Drops the "+" and the next three characters, so "+59899934" becomes "99934".
            out = number.substring(4, number.length());
        } else if (number.startsWith("0")) {
            out = number.substring(1, number.length());
        }
        return out;
    }

}
