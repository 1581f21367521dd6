package com.evsabex.megento;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
