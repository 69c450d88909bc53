package com.zenlevio.tumour;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
