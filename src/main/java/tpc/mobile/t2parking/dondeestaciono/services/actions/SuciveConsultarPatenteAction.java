/*
 * Runs a plate lookup against a separate fixed URL rather than the common backend. getOpertaion
 * returns an empty name, and the kind of query travels as the "consulta" parameter alongside the
 * plate, padron and phone from Builder.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class SuciveConsultarPatenteAction extends RestAction<SuciveConsultarPatenteResult> {

  private ActionParams mParams = new ActionParams();

  public SuciveConsultarPatenteAction() {
    super(SuciveConsultarPatenteResult.class);
  }

  @Override
  protected String getOpertaion() {
    return "";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    // The constant "consultaPatente" is sent on every call; only patente, padron and telefono
    // vary.
    params.put("consulta","consultaPatente");
    params.put("patente", mParams.plate);
    params.put("padron", mParams.padron);
    params.put("telefono", mParams.phone);
    return params;
  }

  @Override
  protected String getBaseUrl() {
    // This address is fixed regardless of environment or flavor, unlike the URLs built by the
    // version and init actions.
    return "http://apps.backend.example/t2platform/sucive";
  }

  private static class ActionParams {
    private String phone;
    private String plate;
    private String padron;

    public void apply(SuciveConsultarPatenteAction action) {
      action.mParams = this;
    }
  }

  public static class Builder {
    private final ActionParams P = new ActionParams();

    public Builder phone(String phone) {
      P.phone = phone;
      return this;
    }

    public Builder plate(String plate) {
      P.plate = plate;
      return this;
    }

    public Builder padron(String padron) {
      P.padron = padron;
      return this;
    }

    public SuciveConsultarPatenteAction create() {
      SuciveConsultarPatenteAction action = new SuciveConsultarPatenteAction();
      P.apply(action);
      return action;
    }

  }
}
