package cn.syterix.bobo;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
