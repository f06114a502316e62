/*
 * Requests a price with no parameters under "getPriceOf30", reading the reply into GetPriceResult.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;

public class GetPriceAction extends RestAction<GetPriceResult> {

  public GetPriceAction() {
    super(GetPriceResult.class);
  }

  @Override
  protected String getOpertaion() {
    return "getPriceOf30";
  }

  @Override
  protected Map<String, String> getParams() {
    return null;
  }
}
