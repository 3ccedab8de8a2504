// Small working replacement for XG push's XGPushManager, which no registry serves: registration
// makes and keeps a device token and reports it to the callback and, by broadcast, to the app's
// push receiver; bindAccount keeps the account; onActivityStarted reads a push click from the
// Activity's Intent.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString("token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        Intent result = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        context.sendBroadcast(result);
    }

    /** Binds the device to the app's account; the account is kept until bound again or removed. */
    public static void bindAccount(Context context, String account) {
        XGPushConfig.prefs(context).edit().putString("account", account).apply();
    }

    /** Removes the binding to the account, when it is the one bound. */
    public static void delAccount(Context context, String account) {
        if (account.equals(XGPushConfig.prefs(context).getString("account", null))) {
            XGPushConfig.prefs(context).edit().remove("account").apply();
        }
    }

    /** The push click the Activity was opened with, or null when it was not opened from a push. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        return XGPushClickedResult.isIn(intent) ? new XGPushClickedResult(intent) : null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
