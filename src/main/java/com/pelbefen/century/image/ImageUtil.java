/*
 * Most helpers here get a request manager from getGlide, which ties the request to a Fragment,
 * else an Activity, else a Context. They then chain Glide options (placeholder, resize, fitCenter
 * or a transform) and load a URL, File, Uri or resource into an ImageView. Rounded, square-cropped
 * and circular variants use transforms from ImageTransforms. The GIF loaders share
 * loopCountListener to set how many times an animation repeats, and getGifDuration adds up frame
 * delays through reflection. handleUrl appends a width-resize query to an image address, and two
 * byte helpers read image bounds or encode a Bitmap as PNG.
 */
package com.pelbefen.century.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelbefen.century.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A holder of stateless static methods; each call builds and starts its own independent Glide
 * request.
 */
public class ImageUtil {

    /**
     * Picks the width that handleUrl appends: SMALL 100, MIDDLE 250, BIG 500, X_BIG 1000, SIZE_240
     * 240.
     */
    public enum ImageType {
        SMALL, MIDDLE, BIG, X_BIG, SIZE_240
    }

    /**
     * A null or empty url returns before any request is made, so whatever the ImageView already
     * shows is left unchanged. placeholder(null) replaces any placeholder set in default options,
     * so nothing is drawn while loading.
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment).load(url)
                .placeholder(null)
                .fitCenter()
                .into(iv);
    }

    /**
     * Unlike setImage, this never calls placeholder, so a placeholder from the app's default
     * options, if any, still applies.
     */
    public static void setNoPHImage(Context context, Activity activity, Fragment fragment, final ImageView iv, String url) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment).load(url)
                .fitCenter()
                .into(iv);
    }

    /**
     * There is no existence check here, unlike setImage with a File; a missing file is passed
     * straight to Glide.
     */
    public static void setNoPHImage(Context context, Activity activity, Fragment fragment, final ImageView iv, File f) {
        getGlide(context, activity, fragment).load(f)
                .fitCenter()
                .into(iv);
    }

    /**
     * override makes Glide decode at width by height instead of the view's measured size, and
     * fitCenter then scales inside that box. Only null is rejected, so an empty string still
     * starts a request.
     */
    public static void setImageResizeNoPh(Context context, Activity activity, Fragment fragment, int width, int height,
                                          final ImageView iv, String url) {
        if (url == null) return;
        getGlide(context, activity, fragment).load(url)
                .override(width, height)
                .fitCenter()
                .into(iv);
    }

    /**
     * Same as setImageResizeNoPh, except that placeholder(null) replaces any default placeholder.
     */
    public static void setImageResize(Context context, Activity activity, Fragment fragment,
                                      int width, int height, final ImageView iv, String url) {
        if (url == null) return;
        getGlide(context, activity, fragment).load(url)
                .override(width, height)
                .placeholder(null)
                .fitCenter()
                .into(iv);
    }

    /**
     * ph is a drawable resource id shown until the resized image arrives.
     */
    public static void setImageResize(Context context, Activity activity, Fragment fragment, int width, int height,
                                      final ImageView iv, String url, int ph) {
        if (url == null) return;
        getGlide(context, activity, fragment).load(url)
                .override(width, height)
                .placeholder(ph)
                .fitCenter()
                .into(iv);
    }

    /**
     * placeHolder is a drawable resource id shown while loading.
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment).load(url)
                .placeholder(placeHolder)
                .fitCenter()
                .into(iv);
    }

    /**
     * Passing SIZE_ORIGINAL for both sides asks Glide for the full decoded size rather than the
     * ImageView's size, which costs more memory for large images. dontAnimate turns off the
     * default transition when the image appears.
     */
    public static void setImageOriginalSize(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment).load(url)
                .dontAnimate()
                .placeholder(placeHolder)
                .override(com.bumptech.glide.request.target.BaseTarget.SIZE_ORIGINAL, com.bumptech.glide.request.target.BaseTarget.SIZE_ORIGINAL)
                .fitCenter()
                .into(iv);
    }


    /**
     * Same as the int overload but takes a ready Drawable as the placeholder.
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url, Drawable placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment)
                .load(url)
                .placeholder(placeHolder)
                .fitCenter()
                .into(iv);
    }

    /**
     * 设置圆角
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull ImageView iv,
                                String url, float corner, Drawable placeHolder) {
        // Here the empty-url return comes before the corner check, so an empty url with corner 0
        // returns quietly instead of reaching Exceptions.throwRuntime.
        if (TextUtils.isEmpty(url)) return;
        // Every rounded-corner loader passes a non-positive corner to Exceptions.throwRuntime
        // before loading.
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        getGlide(context, activity, fragment)
                .load(url)
                .placeholder(placeHolder)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    /**
     * 设置圆角
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull ImageView iv,
                                String url, float corner, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        getGlide(context, activity, fragment)
                .load(url)
                .placeholder(placeHolder)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    /**
     * 设置圆角
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull ImageView iv,
                                String url, float corner, RequestListener<Drawable> listener, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        // listener is attached before into, so the caller sees load success or failure; what its
        // return value means is decided by Glide.
        getGlide(context, activity, fragment)
                .load(url)
                .listener(listener)
                .placeholder(placeHolder)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    /**
     * No placeholder or transform is set; only the default options apply to the resource image.
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, ImageView iv, int drawableId) {
        getGlide(context, activity, fragment)
                .load(drawableId)
                .into(iv);
    }

    public static void setImage(Context context, Activity activity, Fragment fragment, ImageView iv, int drawableId, float corner) {
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        getGlide(context, activity, fragment)
                .load(drawableId)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url, float corner) {
        // The corner is checked before the url, so corner 0 fails even when url is empty, the
        // reverse of the order used in the overload taking a Drawable placeholder.
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment)
                .load(url)
                .placeholder(null)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    public static void setNoPHImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url, float corner) {
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment)
                .load(url)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    public static void setNoPHImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, File file, float corner) {
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        getGlide(context, activity, fragment)
                .load(file)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    /**
     * CropSquareTransformation gives a square result; no fitCenter is chained, so the transform
     * alone decides the shape.
     */
    public static void setCropSquareImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment)
                .load(url)
                .transform(new ImageTransforms.CropSquareTransformation(context))
                .into(iv);
    }

    public static void setCropSquareImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, String url, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment)
                .load(url)
                .placeholder(placeHolder)
                .transform(new ImageTransforms.CropSquareTransformation(context))
                .into(iv);
    }

    public static void setFitCenterImage(Context context, Activity activity, Fragment fragment, final ImageView iv, Uri uri) {
        if (uri == null) return;
        // This method only scales with fitCenter and applies no square crop. The 0.1 thumbnail
        // shows a tenth-size version first.
        getGlide(context, activity, fragment).load(uri)
                .placeholder(null)
                .thumbnail(0.1f)
                .fitCenter()
                .into(iv);
    }

    /**
     * CircleTransform takes the place of any scale option; a null or empty url does nothing.
     */
    public static void setCircleImage(Context context, Activity activity, Fragment fragment, ImageView iv, String url) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment)
                .load(url)
                .transform(new ImageTransforms.CircleTransform(context))
                .into(iv);
    }

    public static void setCircleImage(Context context, Activity activity, Fragment fragment, ImageView iv, String url, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        getGlide(context, activity, fragment)
                .load(url)
                .placeholder(placeHolder)
                .transform(new ImageTransforms.CircleTransform(context))
                .into(iv);
    }

    /**
     * 加载本地File中的图片
     */
    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, File file) {
        // Loading happens only for a regular file that exists; a null, missing or directory path
        // leaves the view untouched.
        if (file != null && file.exists() && !file.isDirectory()) { //判断文件是否存在
            getGlide(context, activity, fragment)
                    .load(file)
                    .fitCenter()
                    .into(iv);
        }
    }

    public static void setImage(Context context, Activity activity, Fragment fragment, @NonNull final ImageView iv, File file, float corner) {
        if (file != null && file.exists() && !file.isDirectory()) { //判断文件是否存在
            // thumbnail(0.2f) first shows a fifth-size version of the same file; this overload
            // does not call Exceptions.throwRuntime for a non-positive corner.
            getGlide(context, activity, fragment)
                    .load(file)
                    .transform(new ImageTransforms.RecWithRound(context, corner))
                    .thumbnail(0.2f)
                    .into(iv);
        }
    }

    /**
     * @param loopCount 循环次数
     */
    public static void setGifImage(Context context, Activity activity, Fragment fragment, ImageView iv, int gifId, int loopCount) {
        RequestOptions imageOptions = new RequestOptions().centerCrop();
        // circleCropTransform makes this resource GIF circular. Failures show ic_girl, and
        // RESOURCE caching stores the decoded result instead of the source data.
        RequestOptions options = RequestOptions.circleCropTransform()
                .error(R.drawable.ic_girl)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // load(int) without asGif lets Glide decode either a GIF or a still image, and
        // loopCountListener changes only the GIF case.
        getGlide(context, activity, fragment).load(gifId)
                .listener(loopCountListener(loopCount))
                .apply(options)
                .into(iv);
    }

    /**
     * Applies the loop count when the result was decoded as a GifDrawable; a static drawable is
     * shown as is.
     */
    private static <T extends Drawable> RequestListener<T> loopCountListener(int loopCount) {
        // Each callback returns false so Glide goes on to set the resource or error drawable on
        // the target as usual. The listener only changes the GifDrawable's repeat count before
        // display.
        return new RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof GifDrawable) {
                    ((GifDrawable) resource).setLoopCount(loopCount);
                }
                return false;
            }
        };
    }

    /**
     * @url 图片地址
     */
    public static void setNetGifImage(Context context, Activity activity, Fragment fragment, ImageView iv, String url, int loopCount) {
        // fitCenterTransform scales the GIF to fit inside the view, and ic_girl is the error
        // drawable.
        RequestOptions options = RequestOptions.fitCenterTransform()
                .error(R.drawable.ic_girl)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // asGif forces GIF decoding, so a URL that is not a GIF fails and goes to the error path
        // instead of showing a still image. override with SIZE_ORIGINAL keeps the GIF's own pixel
        // size.
        getGlide(context, activity, fragment)
                .asGif()
                .load(url)
                .listener(loopCountListener(loopCount))
                .apply(options)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(iv);
    }

    public static void setNormalGifImage(Context context, Activity activity, Fragment fragment, ImageView iv, int gifId, int loopCount) {
        // centerInsideTransform scales down only when the GIF is larger than the view and never
        // scales it up.
        RequestOptions options = RequestOptions.centerInsideTransform()
                .error(R.drawable.ic_girl)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        getGlide(context, activity, fragment).load(gifId)
                .listener(loopCountListener(loopCount))
                .apply(options)
                .into(iv);
    }

    public static void setNetImageAsBackground(Context context, Activity activity, Fragment fragment, final ImageView iv, String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .error(R.drawable.ic_default_audio)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // A SimpleTarget receives the drawable instead of the ImageView, so the result is set as
        // the view's background and the foreground image is not touched.
        getGlide(context, activity, fragment).load(url)
                .apply(options)
                .into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // setBackground exists from API 16; older versions need
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            iv.setBackground(resource);
                        } else {
                            iv.setBackgroundDrawable(resource);
                        }
                    }

                });
    }

    public static void setGifImage(Context context, Activity activity, Fragment fragment, ImageView iv, int gifId, RequestListener<GifDrawable> listener) {
        RequestOptions imageOptions = new RequestOptions().centerCrop();
        RequestOptions options = RequestOptions.centerCropTransform()
                .error(R.drawable.ic_girl)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        // asGif types the request as GifDrawable so the caller's RequestListener<GifDrawable>
        // fits; options adds centerCrop, ic_girl on error, high priority and RESOURCE caching.
        getGlide(context, activity, fragment).asGif().load(gifId)
                .listener(listener)
                .apply(options)
                .into(iv);
    }

    /**
     * 特殊图片加载，用于计算Bitmap图片屏幕占比
     *
     * @param corner 圆角
     */
    public static void setSpecialImage(Context context, Activity activity, Fragment fragment,
                                       @NonNull final ImageView iv, String url, float corner, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        // asBitmap is needed because AspectRatioImageTarget takes a Bitmap; the view and the dp_54
        // dimension go to that target, which handles what the result does to the view.
        getGlide(context, activity, fragment)
                .asBitmap()
                .load(url)
                .placeholder(placeHolder)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .thumbnail(0.2f)
                .into(new AspectRatioImageTarget(iv, context.getResources().getDimension(R.dimen.dp_54)));
    }

    public static void setSpecialImageBySpace(Context context, Activity activity, Fragment fragment,
                                              @NonNull final ImageView iv, String url, float corner,
                                              float space, int placeHolder) {
        if (TextUtils.isEmpty(url)) return;
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        // Same as setSpecialImage except that the caller supplies the space value given to
        // AspectRatioImageTarget in place of dp_54.
        getGlide(context, activity, fragment)
                .asBitmap()
                .load(url)
                .placeholder(placeHolder)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .thumbnail(0.2f)
                .into(new AspectRatioImageTarget(iv, space));
    }

    /***
     * 获取gif播放时长(反射，反射，反射)
     */
    public static long getGifDuration(GifDrawable drawable) {
        // Reflection follows GifDrawable.state, then its frameLoader, then gifDecoder, and calls
        // getDelay for each frame. If any field, class or method lookup fails, the catch blocks
        // only print the error and whatever was summed so far is returned, 0 if the failure came
        // before the loop.
        int duration = 0;
        try {
            Field stateField = GifDrawable.class.getDeclaredField("state");
            stateField.setAccessible(true);
            Object gifState = stateField.get(drawable);
            //noinspection ConstantConditions
            Field frameLoaderField = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState").getDeclaredField("frameLoader");
            frameLoaderField.setAccessible(true);
            Object gifFrameLoader = frameLoaderField.get(gifState);
            //noinspection ConstantConditions
            Field decoderField = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader").getDeclaredField("gifDecoder");
            decoderField.setAccessible(true);
            Object gifDecoder = decoderField.get(gifFrameLoader);
            Class cls = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
            Method getDelayMethod = cls.getDeclaredMethod("getDelay", int.class);
            getDelayMethod.setAccessible(true);
            //设置只播放一次
            drawable.setLoopCount(1);
            int frameCount = drawable.getFrameCount();
            for (int i = 0; i < frameCount; i++) {
                // Example: three frames with delays 100, 100 and 50 add up to 250. The sum is held
                // in an int and widened to long only when returned.
                duration += (int) getDelayMethod.invoke(gifDecoder, i);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * The first non-null owner wins, so a fragment passed with an activity binds the request to
     * the fragment's lifecycle. If both are null, context must not be null.
     */
    public static GlideRequests getGlide(Context context, Activity activity, Fragment fragment) {
        if (fragment != null) {
            return GlideApp.with(fragment);
        }
        if (activity != null) {
            return GlideApp.with(activity);
        }
        return GlideApp.with(context);
    }

    /**
     * Binds the request to whatever lifecycle Glide finds for the given View.
     */
    public static GlideRequests getGlideWithView(View view) {
        return GlideApp.with(view);
    }

    /**
     * The view argument only chooses the request manager; context is still needed by RecWithRound.
     */
    public static void setImage(Context context, View view, @NonNull ImageView iv, String url, float corner) {
        if (corner <= 0)
            Exceptions.throwRuntime("圆角不能为0!");
        if (TextUtils.isEmpty(url)) return;

        getGlideWithView(view)
                .load(url)
                .placeholder(null)
                .transform(new ImageTransforms.RecWithRound(context, corner))
                .into(iv);
    }

    /**
     * 释放Glide
     */
    public static void clear(Context context, Activity activity, Fragment fragment, ImageView iv) {
        // Cancels any pending request on iv and releases its resource. Use the same fragment,
        // activity or context that started the load, since getGlide picks the manager from them.
        getGlide(context, activity, fragment).clear(iv);
    }


    /***
     * 处理图片url
     * @param oldUrl 图片原url
     * @param type 图片类型
     */
    public static String handleUrl(String oldUrl, ImageType type) {
        // A type that matches no branch, such as null, returns oldUrl unchanged. Example: "a.jpg"
        // with MIDDLE becomes "a.jpg?x-oss-process=image/resize,w_250".
        if (type == ImageType.SMALL) {
            oldUrl += "?x-oss-process=image/resize,w_100";
        } else if (type == ImageType.MIDDLE) {
            oldUrl += "?x-oss-process=image/resize,w_250";
        } else if (type == ImageType.BIG) {
            oldUrl += "?x-oss-process=image/resize,w_500";
        } else if (type == ImageType.X_BIG) {
            oldUrl += "?x-oss-process=image/resize,w_1000";
        } else if (type == ImageType.SIZE_240) {
            oldUrl += "?x-oss-process=image/resize,w_240";
        }
        return oldUrl;
    }

    public static int[] getImageWidthHeight(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // inJustDecodeBounds reads only the header and allocates no pixels. When the bytes cannot
        // be decoded, BitmapFactory sets outWidth and outHeight to -1. data must not be null
        // because data.length is read first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 图像格式转换 bitmap → byte[]
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change its output. Any exception,
            // such as a null bitmap, is printed and the method returns null.
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return baos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
