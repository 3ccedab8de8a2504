// Stand-in for the Polyv live SDK class PolyvCommonLog (not served by any registry): SDK logging switch and exception logging.
package com.easefun.polyv.foundationsdk.log;

import android.util.Log;

public final class PolyvCommonLog {

    private static boolean debug;

    private PolyvCommonLog() {
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void exception(Throwable e) {
        if (debug) {
            Log.e("PolyvCommonLog", "exception", e);
        }
    }
}
