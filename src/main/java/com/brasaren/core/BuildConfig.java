package com.brasaren.core;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug"; //Debug oder Release
    public static final String LIBRARY_PACKAGE_NAME = "com.brasaren.core";

    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
