package com.ws.east_homemaking;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
