package com.pelbefen.century.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;

import com.pelbefen.century.exts.ToastEx;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves posters, QR codes and web images to the phone's album.
 */
public class QrCodeUtil {

    public static Bitmap getDrawableBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Inserts the bitmap into the album and returns its content Uri, or null when it could not be
     * stored. With showTip a toast reports the result.
     */
    public static Uri saveImageLocation(Context context, Bitmap bitmap, boolean showTip) {
        Uri uri = null;
        if (bitmap != null) {
            String stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                    "IMG_" + System.currentTimeMillis(), null);
            if (stored != null) uri = Uri.parse(stored);
        }
        if (showTip) tip(uri != null ? "已保存到相册" : "保存失败");
        return uri;
    }

    public static void savePictureByBitmap(Context context, Bitmap bitmap) {
        saveImageLocation(context, bitmap, true);
    }

    /**
     * Saves the image at url, a web address or a "data:image/...;base64," text, to the album. The
     * download runs off the main thread.
     */
    public static void savePicture(Context context, String url) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                if (url.startsWith("data:image")) {
                    byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } else {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveImageLocation(app, bitmap, true);
        }).start();
    }

    private static void tip(String message) {
        new Handler(Looper.getMainLooper()).post(() -> ToastEx.show(message));
    }
}
