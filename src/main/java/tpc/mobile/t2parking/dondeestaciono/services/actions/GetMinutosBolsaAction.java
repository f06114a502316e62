/*
 * Backend call "getMinutosBolsa" that sends only the phone number and reads the answer as a
 * GetMinutosBolsaResult.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class GetMinutosBolsaAction extends RestAction<GetMinutosBolsaResult> {

  private final String mPhone;

  public GetMinutosBolsaAction(String phone) {
    super(GetMinutosBolsaResult.class);
    mPhone = phone;
  }

  @Override
  protected String getOpertaion() {
    return "getMinutosBolsa";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    // The key is the field name in the JSON body.
    params.put("phone", mPhone);
    return params;
  }
}
