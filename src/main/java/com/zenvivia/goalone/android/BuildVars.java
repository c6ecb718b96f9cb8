/*
 * Derives brand and build-kind flags from the generated BuildConfig; the debug flags mirror
 * BuildConfig.DEBUG.
 */
package com.zenvivia.goalone.android;

public class BuildVars {
    public static final int BRAND_NUM = 1;
    public static final boolean SHOW_DEBUG_VC = BuildConfig.DEBUG;
    public static final boolean QA_BUILD	  = BuildConfig.DEBUG;

    public static boolean isDFB(){
        // Matches by prefix, so BUILD_TYPE "releasedfb" makes this true and isNEUTRAL false.
        return BuildConfig.BUILD_TYPE.startsWith("debugdfb") || BuildConfig.BUILD_TYPE.startsWith("releasedfb");
    }

    public static boolean isNEUTRAL(){
        return BuildConfig.BUILD_TYPE.startsWith("debugneutral") || BuildConfig.BUILD_TYPE.startsWith("releaseneutral");
    }
}
