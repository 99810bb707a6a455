package com.peldevex.CallingNumberSearch;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
}
