/*
 * Requests the app-version check, sending version name, version code, OS and OS version gathered
 * through Builder. It overrides getBaseUrl so this call goes to a common endpoint chosen by
 * environment and flavor checks in AppUtils.
 */
package tpc.mobile.t2parking.dondeestaciono.services.actions;

import java.util.HashMap;
import java.util.Map;

import tpc.mobile.t2parking.dondeestaciono.services.RestAction;
import tpc.mobile.t2parking.dondeestaciono.utils.AppUtils;

public class GetAppVersionAction extends RestAction<GetAppVersionResult> {

  private ActionParams mParams = new ActionParams();

  public GetAppVersionAction() {
    super(GetAppVersionResult.class);
  }

  @Override
  protected String getOpertaion() {
    return "actualizarVersionApp";
  }



  @Override
  protected Map<String, String> getParams() {
    Map<String, String> params = new HashMap<>();
    params.put("versionName", mParams.versionName);
    params.put("versionCode", mParams.versionCode);
    params.put("so", mParams.so);
    params.put("soVersion", mParams.soVersion);
    return params;
  }

  @Override
  protected String getBaseUrl() {
    // Builds the URL from the host, then "dondeestaciono", then a flavor path. When
    // isCntParkingFlavor() is false the result is host + "dondeestaciono/t2parking/common/";
    // otherwise it is host + "dondeestaciono/common/". Both forms end with a slash.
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

  private static class ActionParams {
    private String versionName;
    private String versionCode;
    private String so;
    private String soVersion;

    public void apply(GetAppVersionAction act) {
      // The action shares this object with the Builder, so later setter calls still affect an
      // action that has already been created.
      act.mParams = this;
    }
  }

  public static class Builder {
    private final ActionParams P = new ActionParams();

    public Builder versionName(String versionName) {
      P.versionName = versionName;
      return this;
    }

    public Builder versionCode(String versionCode) {
      P.versionCode = versionCode;
      return this;
    }

    public Builder so(String so) {
      P.so = so;
      return this;
    }

    public Builder soVersion(String soVersion) {
      P.soVersion = soVersion;
      return this;
    }

    public GetAppVersionAction create() {
      GetAppVersionAction act = new GetAppVersionAction();
      P.apply(act);
      return act;
    }
  }
}
