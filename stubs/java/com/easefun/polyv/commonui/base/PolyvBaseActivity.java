// Stand-in for the Polyv live SDK class PolyvBaseActivity (not served by any registry): base of the live screens; shows the kick-out and re-login notices, which close the screen.
package com.easefun.polyv.commonui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public class PolyvBaseActivity extends FragmentActivity {

    public static void showKickTips(Activity activity, String message) {
        showFinishTip(activity, message);
    }

    public static void showReloginTip(Activity activity, String channelId, String message) {
        showFinishTip(activity, message);
    }

    private static void showFinishTip(final Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
