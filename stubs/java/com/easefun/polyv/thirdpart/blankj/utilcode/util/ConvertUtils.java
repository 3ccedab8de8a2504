// Stand-in for the Polyv live SDK class ConvertUtils (not served by any registry): dp to px with the screen density.
package com.easefun.polyv.thirdpart.blankj.utilcode.util;

import android.content.res.Resources;

public final class ConvertUtils {

    private ConvertUtils() {
    }

    public static int dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
