/*
 * Declares two custom permission names as string constants for code that needs to refer to them.
 */
package com.ws.east_homemaking;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.ws.east_homemaking.permission.JPUSH_MESSAGE";
    }
}
