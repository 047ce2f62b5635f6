package com.quabelia.keepfishin;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
