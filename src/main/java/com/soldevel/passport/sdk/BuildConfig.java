package com.soldevel.passport.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
