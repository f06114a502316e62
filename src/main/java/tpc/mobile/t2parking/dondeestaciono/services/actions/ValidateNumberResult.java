/*
 * Reply to number validation, with a boolean read from the JSON key "resultado" that stays false
 * when the key is absent.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import com.google.gson.annotations.SerializedName;

public class ValidateNumberResult extends BaseResult {

  private static final long serialVersionUID = -388744166075684804L;

  public @SerializedName("resultado") boolean result;

  @Override
  public String toString() {
    return "ValidateNumberResult{" +
            "result=" + result +
            '}';
  }

}
