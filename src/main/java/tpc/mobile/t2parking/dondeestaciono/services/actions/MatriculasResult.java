/*
 * Reply whose list of Matricula objects is read from the JSON key "datos".
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import tpc.mobile.t2parking.dondeestaciono.model.Matricula;

public class MatriculasResult extends BaseResult {
  @SerializedName("datos")
  public List<Matricula> matriculas;
}
