package com.pelbefen.century.helper;

import android.app.Activity;

class SystemUiHelperImplICS extends SystemUiHelperImplHC {
    SystemUiHelperImplICS(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    // Raw system UI visibility flag values, chosen by the current level
    @Override
    protected int createTestFlags() {
        return mLevel >= 2
                ? 2
                : 1;
    }

    @Override
    protected int createHideFlags() {
        return mLevel >= 2
                ? 3
                : 1;
    }

    @Override
    protected int createShowFlags() {
        return 0;
    }
}
