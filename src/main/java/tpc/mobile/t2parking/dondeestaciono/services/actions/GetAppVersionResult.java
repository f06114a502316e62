/*
 * Reply to the version check. The nested AppVersion maps the JSON keys for the mandatory-update
 * flag, the message text and the download URL.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import com.google.gson.annotations.SerializedName;

public class GetAppVersionResult extends BaseResult {

  private static final long serialVersionUID = 266088699693700260L;

  public class AppVersion {
    public @SerializedName("actualizacionObligatoria") boolean mandatory;
    public @SerializedName("mensajeActualizacion") String message;
    public @SerializedName("urlDescarga") String url;
  }

  public AppVersion version;
}
