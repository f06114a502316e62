/*
 * Requests ticket history for a phone over a number of past months. It passes the base class a
 * date pattern and sends phone and meses_retro.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class TicketHistoryAction extends RestAction<TicketHistoryResult> {

  private ActionParams mParams = new ActionParams();

  public TicketHistoryAction() {
    super(TicketHistoryResult.class, "yyyy-MM-dd HH:mm:ss");
  }

  @Override
  protected String getOpertaion() {
    return "historicoTickets2";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("phone", mParams.phone);
    // mesesRetro is an int, so it is always sent: left unset it goes as "0", and 6 goes as "6".
    params.put("meses_retro", String.valueOf(mParams.mesesRetro));
    return params;
  }

  private static class ActionParams {
    private String phone;
    private int mesesRetro;

    public void apply(TicketHistoryAction act) {
      // The action keeps this exact object, so Builder setters called after create() still change
      // it.
      act.mParams = this;
    }
  }

  public static class Builder {
    private final ActionParams P = new ActionParams();

    public Builder phone(String phone) {
      P.phone = phone;
      return this;
    }

    public Builder mesesRetro(int mesesRetro) {
      P.mesesRetro = mesesRetro;
      return this;
    }

    public TicketHistoryAction create() {
      TicketHistoryAction act = new TicketHistoryAction();
      P.apply(act);
      return act;
    }
  }
}
