package com.dalvevel.am.i;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
