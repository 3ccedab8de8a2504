// Small working replacement for XG push's XGPushConfig, which no registry serves: keeps the access
// id/key and debug switch in preferences and reads back the device token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    public static void enableDebug(Context context, boolean debug) {
        prefs(context).edit().putBoolean("debug", debug).apply();
    }

    public static void setAccessId(Context context, long accessId) {
        prefs(context).edit().putLong("access_id", accessId).apply();
    }

    public static void setAccessKey(Context context, String accessKey) {
        prefs(context).edit().putString("access_key", accessKey).apply();
    }

    /** The device token registerPush made, or null before registration. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }
}
