/*
 * Requests the list of places with no parameters, keeping the inherited URL and reading the reply
 * as GetPlazasResult.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class GetPlazasAction extends RestAction<GetPlazasResult> {

  public GetPlazasAction() {
    super(GetPlazasResult.class);
  }

  @Override
  protected String getOpertaion() {
    return "getPlazas";
  }

  @Override
  protected Map<String, String> getParams() {
    return null;
  }
}
