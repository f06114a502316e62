/*
 * Requests a parking session. Builder collects phone, transaction and device ids, plate, minutes,
 * an optional place, hour and optional coordinates. getParams turns these into string pairs for
 * "solicitarEstacionamiento". As with the other actions, create() gives the action the Builder's
 * own params object.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class SolicitarEstacionamientoAction extends RestAction<SolicitarEstacionamientoResult> {

  private ActionParams mParams = new ActionParams();

  public SolicitarEstacionamientoAction() {
    super(SolicitarEstacionamientoResult.class);
  }

  @Override
  protected String getOpertaion() {
    return "solicitarEstacionamiento";
  }

  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("phone", mParams.phone);
    params.put("appTransactionId", mParams.appTransactionId);
    params.put("deviceId", mParams.deviceId);
    params.put("plate", mParams.plate);
    // minutes is a primitive, so it is always sent: an unset value goes as "0" and 45 goes as
    // "45".
    params.put("minutes", String.valueOf(mParams.minutes));
    // plaza is left out of the map when null, instead of being sent with a null value.
    if (mParams.plaza != null) {
      params.put("plaza", mParams.plaza);
    }
    // hour is put even when null, because HashMap accepts null values.
    params.put("hour", mParams.hour);
    // The coordinates are boxed Doubles so that an absent value can be detected. Each is sent only
    // when set and is formatted by String.valueOf, so -34.9 becomes "-34.9".
    if (mParams.latitud != null)
      params.put("latitud", String.valueOf(mParams.latitud));
    if (mParams.longitud != null)
      params.put("longitud", String.valueOf(mParams.longitud));
    return params;
  }

  private static class ActionParams {
    private String phone;
    private String appTransactionId;
    private String deviceId;
    private String plate;
    private int minutes;
    private String plaza;
    private String hour;
    private Double latitud;
    private Double longitud;

    public void apply(SolicitarEstacionamientoAction act) {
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

    public Builder plate(String plate) {
      P.plate = plate;
      return this;
    }

    public Builder minutes(int minutes) {
      P.minutes = minutes;
      return this;
    }

    public Builder plaza(String plaza) {
      P.plaza = plaza;
      return this;
    }

    public Builder hour(String hour) {
      P.hour = hour;
      return this;
    }

    public Builder latitud(Double latitud) {
      P.latitud = latitud;
      return this;
    }

    public Builder longitud(Double longitud) {
      P.longitud = longitud;
      return this;
    }

    public SolicitarEstacionamientoAction create() {
      SolicitarEstacionamientoAction act = new SolicitarEstacionamientoAction();
      P.apply(act);
      return act;
    }
  }

}
