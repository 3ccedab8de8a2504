package com.pelbefen.century.helper;

import android.app.Activity;

class SystemUiHelperImplJB extends SystemUiHelperImplICS {
    SystemUiHelperImplJB(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    // Raw system UI visibility flag values: 256 layout stable, 512 layout hide navigation,
    // 1024 layout fullscreen, 4 fullscreen, 2 hide navigation, 1 low profile
    @Override
    protected int createShowFlags() {
        int flag = super.createShowFlags();
        if (mLevel >= 1) {
            flag |= 256 | 1024;
            if (mLevel >= 2) {
                flag |= 512;
            }
        }
        return flag;
    }

    @Override
    protected int createHideFlags() {
        int flag = super.createHideFlags();
        if (mLevel >= 1) {
            flag |= 256 | 1024 | 4;
            if (mLevel >= 2) {
                flag |= 512;
            }
        }
        return flag;
    }

    @Override
    protected int createTestFlags() {
        if (mLevel >= 1) {
            // The status bar is hidden from level 1 on, so its flag tells best
            return 4;
        }
        return 1;
    }
}
