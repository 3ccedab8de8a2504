package com.pelbefen.century.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens. Both methods return false when the context is null or the start failed.
 */
public class IntentHelper {

    /**
     * A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK added, which it needs to start
     * one.
     */
    public static boolean OpenIntent(Context context, Intent intent) {
        if (context == null || intent == null) return false;
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The result comes back to the Activity's onActivityResult under requestCode. From any other
     * context the screen is only started, without a result.
     */
    public static boolean OpenIntentForResult(Context context, Intent intent, int requestCode) {
        if (!(context instanceof Activity)) {
            return OpenIntent(context, intent);
        }
        try {
            ((Activity) context).startActivityForResult(intent, requestCode);
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
