/*
 * Reply to code validation. The JSON object under "response" fills Data with the success flag, an
 * expired-pin flag and a message.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidateCodeResult extends BaseResult {

  private static final long serialVersionUID = 4256709839141661417L;


  public class Data implements Serializable {
    private static final long serialVersionUID = -9119869937396535366L;

    public boolean validationSuccessful;
    public boolean pinExpiro;
    public String mensaje;

    /**
     * Prints only the two flags and leaves out mensaje.
     */
    @Override
    public String toString() {
      return "Data{" +
              "validationSuccessful=" + validationSuccessful +
              ", pinExpiro=" + pinExpiro +
              '}';
    }
  }

  public @SerializedName("response")
  Data result;

  @Override
  public String toString() {
    return "ValidateCodeResult{" +
            "result=" + result +
            '}';
  }
}
