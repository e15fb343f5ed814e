package build;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dev.badver.flutter_app_icon_badge";
  public static final String BUILD_TYPE = "release";
}
