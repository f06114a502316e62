/*
 * Reply carrying a minute count, which getMinDisp returns unchanged.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

public class GetMinutosBolsaResult extends BaseResult {

  public int minutos;

  public int getMinDisp() {
    return minutos;
  }

}
