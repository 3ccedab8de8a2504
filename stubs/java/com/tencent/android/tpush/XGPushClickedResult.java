// Small working replacement for XG push's XGPushClickedResult, which no registry serves: a click on
// (or removal of) a push notification, read from the extras of the Intent that carries it (the
// receiver's broadcast, or the Intent an Activity was opened with).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {

    public static final String EXTRA_MSG_ID = "xg.msg_id";
    public static final String EXTRA_TITLE = "xg.title";
    public static final String EXTRA_CONTENT = "xg.content";
    /** JSON object of the custom key/value pairs sent with the push. */
    public static final String EXTRA_CUSTOM_CONTENT = "xg.custom_content";
    /** Class name of the Activity to open, or "null". */
    public static final String EXTRA_ACTIVITY = "xg.activity";
    /** A NotificationAction type; clicked when absent. */
    public static final String EXTRA_ACTION_TYPE = "xg.action_type";

    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;
    private final String activityName;
    private final int actionType;

    XGPushClickedResult(Intent intent) {
        msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
        title = intent.getStringExtra(EXTRA_TITLE);
        content = intent.getStringExtra(EXTRA_CONTENT);
        customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        String activity = intent.getStringExtra(EXTRA_ACTIVITY);
        activityName = activity != null ? activity : "null";
        actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, NotificationAction.clicked.getType());
    }

    /** True when the Intent carries a push click. */
    static boolean isIn(Intent intent) {
        return intent != null && (intent.hasExtra(EXTRA_CUSTOM_CONTENT) || intent.hasExtra(EXTRA_ACTIVITY));
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getActionType() {
        return actionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult [msgId=" + msgId + ", title=" + title + ", content=" + content
                + ", customContent=" + customContent + ", activityName=" + activityName
                + ", actionType=" + actionType + "]";
    }
}
