// Stand-in for the Polyv live SDK class PolyvUriPathHelper (not served by any registry): copies a content Uri into the app's cache and returns the file path.
package com.easefun.polyv.commonui.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PolyvUriPathHelper {

    private PolyvUriPathHelper() {
    }

    /** @return the path of a private copy of the Uri's content, or null when it cannot be read. */
    public static String getPrivatePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File target = new File(context.getCacheDir(), "polyv_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
