/*
 * Reply holding the start-up message. The JSON object under "mensaje" is read into MsgInit, which
 * has its own "mensaje" text plus a title, a button label, an action link and an image URL.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import com.google.gson.annotations.SerializedName;

public class GetInitResult extends BaseResult {

  private static final long serialVersionUID = 161241349263620079L;

  public class MsgInit {
    public @SerializedName("mensaje") String message;
    public @SerializedName("linkAccion") String actionUrl;
    public @SerializedName("nombreBoton") String actionBtn;
    public @SerializedName("tituloMensaje") String title;
    public @SerializedName("urlImagen") String imageUrl;
  }

  public @SerializedName("mensaje") MsgInit message;

}
