/*
 * Reply to the parking request carrying the server's transactionId; toString adds the base status
 * and errors.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

public class SolicitarEstacionamientoResult extends BaseResult {

  private static final long serialVersionUID = 4638665510469043561L;

  public String transactionId;

  @Override
  public String toString() {
    return "SolicitarEstacionamientoResult{" +
            "transactionId='" + transactionId + '\'' +
            "} " + super.toString();
  }
}
