/*
 * Backend call "validateNumber" that sends the phone and the device id, and reads the answer as a
 * ValidateNumberResult.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class ValidateNumberAction extends RestAction<ValidateNumberResult> {

  private final String mPhone;
  private final String mDeviceId;

  public ValidateNumberAction(String phone, String deviceId) {
    super(ValidateNumberResult.class);
    mPhone = phone;
    mDeviceId = deviceId;
  }

  @Override
  protected String getOpertaion() {
    return "validateNumber";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("phone", mPhone);
    // The device id travels alongside the phone number in the same flat JSON body.
    params.put("deviceId", mDeviceId);
    return params;
  }
}
