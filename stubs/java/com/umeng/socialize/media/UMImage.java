// Small working replacement for Umeng share's media.UMImage, which no registry serves: an image to
// share, made from a bitmap, a drawable resource, a file or a URL.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class UMImage extends BaseMediaObject {

    private final Context context;
    private Bitmap bitmap;
    private int resId;
    private File file;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public UMImage(Context context, File file) {
        this.context = context;
        this.file = file;
    }

    /** An http(s) URL, or a local file path. */
    public UMImage(Context context, String url) {
        super(url);
        this.context = context;
        if (url != null && !url.startsWith("http")) {
            file = new File(url);
        }
    }

    /**
     * A content Uri another app can read, made by storing the image in the media store; null when
     * the image is a web address or could not be read or stored.
     */
    public Uri toContentUri() {
        Bitmap image = bitmap;
        if (image == null && resId != 0) {
            image = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        if (image == null && file != null) {
            image = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        if (image == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "share_" + System.currentTimeMillis() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return uri;
    }
}
