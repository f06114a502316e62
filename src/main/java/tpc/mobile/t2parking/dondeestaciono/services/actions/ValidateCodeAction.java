/*
 * Backend call "validateCode" that sends the phone, the device id and the PIN, and reads the
 * answer as a ValidateCodeResult.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class ValidateCodeAction extends RestAction<ValidateCodeResult> {

  private final String mPhone;
  private final String mDeviceId;
  private final int mPin;

  public ValidateCodeAction(String phone, String deviceId, int pin) {
    super(ValidateCodeResult.class);
    mPhone = phone;
    mDeviceId = deviceId;
    mPin = pin;
  }

  @Override
  protected String getOpertaion() {
    return "validateCode";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("phone", mPhone);
    params.put("deviceId", mDeviceId);
    // The PIN is sent as a decimal string with no padding; for example, 42 becomes "42".
    params.put("pin", String.valueOf(mPin));
    return params;
  }
}
