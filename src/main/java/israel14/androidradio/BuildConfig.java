package israel14.androidradio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ilradio.androidtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "il_radio";
  public static final int VERSION_CODE = 92;
  public static final String VERSION_NAME = "1.5.51";
  public static final String BUILD_TIME = "1656860056274";
}
