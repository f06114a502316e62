/*
 * Reply for the plate lookup; it does not extend BaseResult, and its status is an int.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.io.Serializable;

public class SuciveConsultarPatenteResult implements Serializable {

  public int status;
  public String errors;
  public String mensaje;
}
