/*
 * Three Glide bitmap transformations: a rounded rectangle, the middle square and a circle. Each
 * builds its result from the bitmap Glide passes in. Each also identifies itself to Glide's caches
 * through equals, hashCode and updateDiskCacheKey, which must agree so that the same
 * transformation reuses cached results and a different one does not.
 */
package com.pelbefen.century.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformations used by ImageUtil.
 */
public class ImageTransforms {

    /**
     * Center-crops to the target size and rounds the corners. corner is a share of the width, e.g.
     * 1/32 gives a 10 px radius on a 320 px wide image.
     */
    public static class RecWithRound extends BitmapTransformation {
        private static final String ID = "com.pelbefen.century.image.ImageTransforms.RecWithRound";
        /**
         * The only parameter, so it alone goes into equality, the hash and the disk key.
         */
        private final float corner;

        public RecWithRound(Context context, float corner) {
            this.corner = corner;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            // The radius scales with the cropped width; on a square image a corner of 0.5 gives a
            // radius of half the side, which draws a full circle.
            float radius = cropped.getWidth() * corner;
            // Glide's pool hands out a cleared bitmap, and ARGB_8888 keeps the alpha that leaves
            // the cut corners transparent.
            Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the cropped pixels at their own position; clamping would only
            // matter outside the bitmap, which the rectangle never reaches.
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawRoundRect(new RectF(0, 0, cropped.getWidth(), cropped.getHeight()), radius, radius, paint);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof RecWithRound && ((RecWithRound) o).corner == corner;
        }

        @Override
        public int hashCode() {
            return ID.hashCode() + Float.floatToIntBits(corner);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(CHARSET));
            // The corner's four float bytes follow the ID, so two corner values give two disk
            // cache entries.
            messageDigest.update(ByteBuffer.allocate(4).putFloat(corner).array());
        }
    }

    /**
     * Crops the middle square of the image.
     */
    public static class CropSquareTransformation extends BitmapTransformation {
        private static final String ID = "com.pelbefen.century.image.ImageTransforms.CropSquareTransformation";

        public CropSquareTransformation(Context context) {
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // The requested size is not used: the side is the shorter source edge. For example,
            // 400 by 300 gives 300 by 300, taken from the middle without scaling, with 50 px cut
            // from each side.
            int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
            return TransformationUtils.centerCrop(pool, toTransform, size, size);
        }

        @Override
        public boolean equals(Object o) {
            // With no parameters every instance is equal, so they share cache entries.
            return o instanceof CropSquareTransformation;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(CHARSET));
        }
    }

    /**
     * Crops the image to a circle.
     */
    public static class CircleTransform extends BitmapTransformation {
        private static final String ID = "com.pelbefen.century.image.ImageTransforms.CircleTransform";

        public CircleTransform(Context context) {
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // Glide's circleCrop fits the circle into the requested output size and leaves the
            // rest transparent.
            return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof CircleTransform;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(CHARSET));
        }
    }
}
