/*
 * Reply with a float price; toString appends the base status and errors after the price.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

public class GetPriceResult extends BaseResult {

  private static final long serialVersionUID = -4123720432705169482L;

  public float price;

  @Override
  public String toString() {
    return "GetPriceResult{" +
            "price=" + price +
            "} " + super.toString();
  }
}
