package kr.co.torvotro.webhard.filecitystreaming4;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "tv.torvotro.webhard.filecitystreaming5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay";
  public static final int VERSION_CODE = 240;
  public static final String VERSION_NAME = "1.7.5.240";
  // Fields from the variant
  public static final int CURRENT_MARKET_FLATFROM = 1;
}
