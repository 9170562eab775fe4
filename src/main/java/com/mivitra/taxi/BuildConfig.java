package com.mivitra.taxi;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.fleet";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "examplefleet";
  public static final int VERSION_CODE = 1406;
  public static final String VERSION_NAME = "4.6.1406";
  public static final int APP_REVISION = 92517;
  public static final int PASS_CODE = 7620;
  public static final String APP_ID = "YOUR_APP_ID";
  public static final String FLEET_ID = "examplefleet";
  public static final String URL_LOCATION = "https://maps.example:443";
  public static final String URL = "https://dispatch.example:443";
  public static final boolean HAVE_INTRO = true;
}
