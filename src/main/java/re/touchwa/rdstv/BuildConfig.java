package re.touchwa.rdstv;

public final class BuildConfig {
  public static final String APPLICATION_ID = "it.rds.tv.rdssocialtv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mobile";
  public static final int VERSION_CODE = 420;
  public static final String VERSION_NAME = "4.2.0";
  // Field from the project's build-type.
  public static final boolean DEBUG = false;
}
