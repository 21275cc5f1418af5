// Stand-in for the Adjust SDK (not served): plain attribution that never delivers an attribution.
package com.adjust.sdk;

public class Adjust {
    private static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** No attribution server is reached, so no Adjust id is ever known. */
    public static String getAdid() {
        return null;
    }
}
