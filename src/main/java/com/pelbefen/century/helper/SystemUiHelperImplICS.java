/*
 * Supplies the flag sets that the inherited helper uses to hide, show and test the system UI. Hide
 * and test flags depend on mLevel: from 2 upward they include navigation hiding, and below 2 they
 * use only low profile.
 */
package com.pelbefen.century.helper;

import android.app.Activity;
import android.view.View;

class SystemUiHelperImplICS extends SystemUiHelperImplHC {
    SystemUiHelperImplICS(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    // System UI visibility flags, chosen by the current level
    @Override
    protected int createTestFlags() {
        return mLevel >= 2
                ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    @Override
    protected int createHideFlags() {
        // At level 2 or higher, hiding sets both flags, while the test set holds only the
        // navigation flag.
        return mLevel >= 2
                ? View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : View.SYSTEM_UI_FLAG_LOW_PROFILE;
    }

    @Override
    protected int createShowFlags() {
        return View.SYSTEM_UI_FLAG_VISIBLE;
    }
}
