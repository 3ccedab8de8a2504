// Stand-in for the Polyv live SDK class PolyvPictureUtils (not served by any registry): reads a picture file's width and height.
package com.easefun.polyv.commonui.utils;

import android.graphics.BitmapFactory;

public final class PolyvPictureUtils {

    private PolyvPictureUtils() {
    }

    /** @return {width, height}; {-1, -1} when the file is not a picture. */
    public static int[] getPictureWh(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
