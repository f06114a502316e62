/*
 * Describes the parking-check request. Builder collects phone, app transaction id and device id
 * into one ActionParams, and create() hands that object to a new action. getParams then turns it
 * into the request map for the operation name from getOpertaion. The base class also receives the
 * result type and a date pattern.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class CheckTicketAction extends RestAction<CheckTicketResult> {

  private ActionParams mParams = new ActionParams();

  public CheckTicketAction() {
    super(CheckTicketResult.class, "yyyy-MM-dd HH:mm:ss");
  }

  @Override
  protected String getOpertaion() {
    return "consultarEstacionamiento2";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("phone", mParams.phone);
    params.put("appTransactionId", mParams.appTransactionId);
    params.put("deviceId", mParams.deviceId);
    return params;
  }

  private static class ActionParams {
    private String phone;
    private String appTransactionId;
    private String deviceId;

    public void apply(CheckTicketAction act) {
      // The action keeps a reference to this same object rather than a copy, so Builder setters
      // called after create() still change the action's parameters.
      act.mParams = this;
    }
  }

  public static class Builder {
    private final ActionParams P = new ActionParams();

    public Builder phone(String phone) {
      P.phone = phone;
      return this;
    }

    public Builder appTransactionId(String appTransactionId) {
      P.appTransactionId = appTransactionId;
      return this;
    }

    public Builder deviceId(String deviceId) {
      P.deviceId = deviceId;
      return this;
    }

    public CheckTicketAction create() {
      CheckTicketAction act = new CheckTicketAction();
      P.apply(act);
      return act;
    }
  }
}
