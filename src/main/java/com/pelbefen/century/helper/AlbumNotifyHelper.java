package com.pelbefen.century.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * Downloaded videos in the phone's album (media store).
 */
public class AlbumNotifyHelper {

    /**
     * Registers the video file at path in the album under displayName, so the album and share
     * targets list it.
     */
    public static void insertVideoToAlum(Context context, String path, String displayName) {
        if (context == null || TextUtils.isEmpty(path)) return;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Video.Media.TITLE, displayName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        try {
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the album already holds a video with one of these display names, e.g.
     * "video_42.mp4".
     */
    public static boolean albumHasVideo(String[] displayNames) {
        if (displayNames == null || displayNames.length == 0) return false;
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < displayNames.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Video.Media.DISPLAY_NAME).append("=?");
        }
        try (Cursor cursor = AndroidKit.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, selection.toString(), displayNames, null)) {
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
