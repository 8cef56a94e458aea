package com.dorvaren.gateoftime;

public final class BuildConfig {
   public static final boolean DEBUG = false;
}
