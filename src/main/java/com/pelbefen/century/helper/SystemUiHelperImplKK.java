package com.pelbefen.century.helper;

import android.app.Activity;

class SystemUiHelperImplKK extends SystemUiHelperImplJB {
    SystemUiHelperImplKK(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    @Override
    protected int createHideFlags() {
        int flags = super.createHideFlags();
        if (mLevel == 3) {
            // Adds the sticky or the plain immersive flag, depending on mFlags
            flags |= ((mFlags & 2) != 0) ?
                    4096 :
                    2048;
        }
        return flags;
    }
}
