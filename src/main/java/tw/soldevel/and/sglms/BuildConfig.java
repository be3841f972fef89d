package tw.soldevel.and.sglms;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
