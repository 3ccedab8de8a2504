// Stand-in for the Polyv live SDK class PolyvSDCardUtils (not served by any registry): makes a folder in the app's files storage and returns its path.
package com.easefun.polyv.foundationsdk.utils;

import android.content.Context;

import java.io.File;

public final class PolyvSDCardUtils {

    private PolyvSDCardUtils() {
    }

    public static String createPath(Context context, String dirName) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, dirName);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
