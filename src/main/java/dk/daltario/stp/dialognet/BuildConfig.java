package dk.daltario.stp.dialognet;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "dk.daltario.dialognet.billund";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "billund";
  public static final int VERSION_CODE = 64;
  public static final String VERSION_NAME = "4.0.13";
}
