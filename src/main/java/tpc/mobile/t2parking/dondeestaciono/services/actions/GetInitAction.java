/*
 * Requests the start-up message with no parameters, using the same environment- and flavor-based
 * common URL as the version check.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;

public class GetInitAction extends RestAction<GetInitResult> {

  public GetInitAction() {
    super(GetInitResult.class);
  }

  @Override
  protected String getOpertaion() {
    return "obtenerMensajeApp";
  }

  @Override
  protected Map<String, String> getParams() {
    return null;
  }

  @Override
  protected String getBaseUrl() {
    // For example, with isCntParkingFlavor() true the URL becomes host + "dondeestaciono/common/";
    // otherwise "t2parking/" is inserted before "common/".
    String host = null;
    if (AppUtils.isDevEnvironment()) {
      host = "http://demo.backend.example/";
    } else if (AppUtils.isProdEnvironment()) {
      host = "http://demo.backend.example/";
    }

    String url = "";
    url += host;


    url += "dondeestaciono";
    if (!AppUtils.isCntParkingFlavor()) {
      url += "/" + "t2parking" + "/" + "common" + "/";
    } else {
      url += "/" + "common" + "/";
    }


    return url;
  }
}
