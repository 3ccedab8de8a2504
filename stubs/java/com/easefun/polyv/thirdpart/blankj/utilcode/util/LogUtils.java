// Stand-in for the Polyv live SDK class LogUtils (not served by any registry): writes JSON text to the log.
package com.easefun.polyv.thirdpart.blankj.utilcode.util;

import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void json(String json) {
        Log.d("LogUtils", String.valueOf(json));
    }
}
