// Small working replacement for XG push's XGPushBaseReceiver, which no registry serves: the app's
// push receiver extends it; broadcasts of ACTION_FEEDBACK (registration results from XGPushManager,
// notification clicks) are turned into calls of its callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns ACTION_FEEDBACK broadcasts into callbacks: the register type calls onRegisterResult with
 * code 0 when a token extra is present and -1 when not; the click type, or no type at all, calls
 * onNotificationClickedResult; onReceive calls no other callback.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";
    /** FEEDBACK_REGISTER or FEEDBACK_CLICKED. */
    public static final String EXTRA_FEEDBACK_TYPE = "xg.feedback_type";
    public static final int FEEDBACK_REGISTER = 1;
    public static final int FEEDBACK_CLICKED = 4;
    static final String EXTRA_TOKEN = "xg.token";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_FEEDBACK.equals(intent.getAction())) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, FEEDBACK_CLICKED)) {
            case FEEDBACK_REGISTER:
                String token = intent.getStringExtra(EXTRA_TOKEN);
                onRegisterResult(context, token != null ? 0 : -1, new XGPushRegisterResult(token));
                break;
            case FEEDBACK_CLICKED:
                onNotificationClickedResult(context, new XGPushClickedResult(intent));
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tag);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tag);

    public abstract void onSetAccountResult(Context context, int errorCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errorCode, String account);

    public abstract void onSetAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attribute);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult message);
}
