/*
 * Adds an immersive flag to the inherited hide flags, but only when mLevel is exactly 3. Show and
 * test flags come unchanged from the parent.
 */
package com.pelbefen.century.helper;

import android.app.Activity;
import android.view.View;

class SystemUiHelperImplKK extends SystemUiHelperImplJB {
    SystemUiHelperImplKK(Activity activity, int level, int flags, SystemUiHelper.OnVisibilityChangeListener onVisibilityChangeListener) {
        super(activity, level, flags, onVisibilityChangeListener);
    }

    @Override
    protected int createHideFlags() {
        int flags = super.createHideFlags();
        // Levels above 3 fall through too and keep just the inherited flags.
        if (mLevel == 3) {
            // Adds the sticky or the plain immersive flag, depending on mFlags
            flags |= ((mFlags & 2) != 0) ?
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY :
                    View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        return flags;
    }
}
