package tpc.mobile.t2parking.dondeestaciono;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "tpc.mobile.t2parking.dondeestaciono";
  public static final String BUILD_TYPE = "dev";
  public static final String ENVIRONMENT = "dev";
  public static final String FLAVOR = "dondeestaciono";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.0.7";
  public static final String HOST_DEV = "http://demo.parking-app.example/";
  public static final String HOST_PRO = "http://demo.parking-app.example/";
  public static final boolean LOG_HTTP_REQUESTS = true;
  public static final boolean REPORT_CRASHES = true;
  public static final String URL_DOMAIN = "dondeestaciono";
  public static final String URL_SUXIF_ANTEL = "/t2parking/antel/";
  public static final String URL_SUXIF_CLARO = "/t2parking/claro/";
  public static final String URL_SUXIF_COMMON = "/t2parking/common/";
  public static final String URL_SUXIF_MOVISTAR = "/t2parking/json/";
}
