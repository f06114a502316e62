/*
 * Sends a register request: Builder collects device id, phone and registration id, and getParams
 * sends them as deviceId, phone and regId. The reply is read as a plain BaseResult.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class PushRegisterAction extends RestAction<BaseResult> {

  /**
   * Unlike the sibling actions, this field starts null and is set only by Builder.create. An
   * action must therefore be built through Builder before getParams reads it.
   */
  private ActionParams mParams;

  public PushRegisterAction() {
    super(BaseResult.class);
  }

  @Override
  protected String getOpertaion() {
    return "register";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("deviceId", mParams.mDeviceId);
    params.put("phone", mParams.mPhone);
    params.put("regId", mParams.mRegId);
    return params;
  }

  private static class ActionParams {
    private String mDeviceId;
    private String mPhone;
    private String mRegId;

    public void apply(PushRegisterAction action) {
      action.mParams = this;
    }
  }

  public static class Builder {
    private final ActionParams P = new ActionParams();

    public Builder deviceId(String deviceId) {
      P.mDeviceId = deviceId;
      return this;
    }

    public Builder phone(String phone) {
      P.mPhone = phone;
      return this;
    }

    public Builder regId(String redId) {
      P.mRegId = redId;
      return this;
    }

    /**
     * Each create() returns a new action, but every action from the same Builder shares its single
     * params object.
     */
    public PushRegisterAction create() {
      PushRegisterAction action = new PushRegisterAction();
      P.apply(action);
      return action;
    }
  }
}
