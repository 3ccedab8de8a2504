/*
 * Adds layout and fullscreen flags, chosen by level, on top of whatever the parent class builds.
 */
package com.pelbefen.century.helper;

import android.app.Activity;
import android.view.View;

class SystemUiHelperImplJB extends SystemUiHelperImplICS {
    SystemUiHelperImplJB(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    // System UI visibility flags, added by the current level
    @Override
    protected int createShowFlags() {
        int flag = super.createShowFlags();
        if (mLevel >= 1) {
            // Show and hide both carry the layout flags from level 1 on, so content stays laid out
            // under the bars and does not shift when they come and go.
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (mLevel >= 2) {
                flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flag;
    }

    @Override
    protected int createHideFlags() {
        int flag = super.createHideFlags();
        if (mLevel >= 1) {
            // Compared with show at the same level, hide adds SYSTEM_UI_FLAG_FULLSCREEN, which
            // hides the status bar itself.
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (mLevel >= 2) {
                flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
        }
        return flag;
    }

    @Override
    protected int createTestFlags() {
        // Does not call the parent; below level 1 it tests the same low-profile flag as the base
        // class.
        if (mLevel >= 1) {
            // The status bar is hidden from level 1 on, so its flag tells best
            return View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        return View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }
}
