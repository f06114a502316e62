/*
 * Reply listing places, starting from an empty list; getFrees picks out those whose state is FREE.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.ArrayList;
import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.model.ParkingState;
import tpc.mobile.t2parking.dondeestaciono.model.Plaza;

public class GetPlazasResult extends BaseResult {

  private static final long serialVersionUID = -9195896602773960966L;

  public List<Plaza> plazas = new ArrayList<>();

  @Override
  public String toString() {
    return "GetPlazasResult{" +
            "plazas=" + plazas +
            '}';
  }

  /**
   * Returns a new list in the original order, so changing it leaves plazas untouched. The list is
   * empty when no place is free.
   */
  public List<Plaza> getFrees() {
    List<Plaza> frees = new ArrayList<>();
    for (Plaza p : plazas) {
      if (p.getParkingState() == ParkingState.FREE) {
        frees.add(p);
      }
    }
    return frees;
  }
}
