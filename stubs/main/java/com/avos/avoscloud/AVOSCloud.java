// Stand-in for LeanCloud's AVOSCloud (not served): keeps the region and log switches.
package com.avos.avoscloud;

import android.util.Log;

public class AVOSCloud {
    static String region = "CN";
    static int logLevel = 0;
    static boolean debugLog = false;

    /**
     * Only records the region for the log line; LeanCloud's SDK switches its service endpoints
     * here.
     */
    public static void useAVCloudUS() {
        region = "US";
    }

    public static void useAVCloudCN() {
        region = "CN";
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLog = enabled;
    }

    public static void showInternalDebugLog() {
        Log.d("AVOSCloud", "region " + region + ", log level " + logLevel + ", debug " + debugLog);
    }
}
