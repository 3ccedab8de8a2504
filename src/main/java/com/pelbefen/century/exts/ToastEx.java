/*
 * Shows centered toast messages built on the application object from AndroidKit, so
 * AndroidKit.onApplicationCreate must have run first. All four methods share one static Toast.
 * show and showLong replace it with a new text toast on each call. The two custom-view methods
 * create it only when it is still null. Otherwise they reuse whatever toast is stored and swap in
 * a freshly inflated layout as its view.
 */
package com.pelbefen.century.exts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbefen.century.R;
import com.pelbefen.century.helper.AndroidKit;

/**
 *
 * 弹出信息提示
 *
 */

public class ToastEx {

    /**
     * Shared by every method here and overwritten on each show or showLong call. The custom-view
     * methods reuse whatever instance is already stored.
     */
    private static Toast mToast;

    /**
     * 显示单例Toast提示
     * @param message  提示内容
     */
    public static void show(String message) {

        // A new short-duration toast replaces the stored reference; no earlier toast is cancelled
        // in this method.
        mToast = Toast.makeText(AndroidKit.getApplication(), message, Toast.LENGTH_SHORT);
        // 设置toast显示位置
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        mToast.show();

    }

    /**
     * 显示长时间的Toast
     * @param message 提示信息
     */
    public static void showLong(String message) {
        // Cancelling hides a toast already showing, or stops a queued one from appearing, so the
        // long message does not wait behind it.
        if (mToast != null){
            mToast.cancel();
        }
        if (mToast == null) {
            mToast = Toast.makeText(AndroidKit.getApplication(), message, Toast.LENGTH_LONG);
        } else {
            // The existing Toast may carry a custom view or a short duration, so a new long Toast
            // takes its place.
            mToast = Toast.makeText(AndroidKit.getApplication(), message, Toast.LENGTH_LONG);
        }
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        mToast.show();

    }

    /**
     * 实现自定义Toast布局
     * @param context  使用的Activity得上下文
     * @param text  显示的文字
     * @param drawableResId  图片ID
     */
    public static void showCustomView(Context context,String text, int drawableResId){
        // Only an empty field gets a new Toast. Otherwise the toast left by any earlier call, text
        // or custom, is reused and its view is replaced below.
        if (mToast==null){
            mToast=new Toast(AndroidKit.getApplication());
        }
        // The layout is inflated with the caller's context, so its theme applies, while the toast
        // itself was built from the application.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_common_view,null);
        ImageView imageView= view.findViewById(R.id.tip_image);
        TextView content=view.findViewById(R.id.toast_content);
        // Passing -1 means no image: the ImageView keeps whatever the layout itself defines.
        if (drawableResId!=-1){
            imageView.setImageResource(drawableResId);
        }
        content.setText(text);
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        mToast.show();
    }

    /**
     * 实现自定义TextView信息提示
     * @param context  使用的Activity得上下文
     * @param text  显示的文字
     * @param drawable  背景
     */
    public static void showCustomTextView(Context context,String text, Drawable drawable, int colorID){
        if (mToast==null){
            mToast=new Toast(AndroidKit.getApplication());
        }
        View view = LayoutInflater.from(context).inflate(R.layout.toast_common_view_one,null);
        TextView copyTip= view.findViewById(R.id.copy_tip);
        copyTip.setText(text);
        // Passing -1 keeps the layout's text colour. Any other value is resolved as a colour
        // resource through the caller's resources.
        if (colorID!=-1){
            copyTip.setTextColor(context.getResources().getColor(colorID));
        }
        copyTip.setBackground(drawable);
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        mToast.show();
    }

}
