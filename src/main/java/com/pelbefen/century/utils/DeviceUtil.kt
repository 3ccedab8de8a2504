package com.pelbefen.century.utils

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager

/**
 * Screen sizes in pixels and window modes. A null context falls back to the system resources.
 */
object DeviceUtil {

    private fun metrics(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getDensity(context: Context?): Float = metrics(context).density

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels

    /**
     * Width of the whole display, including any area taken by system bars.
     */
    @JvmStatic
    fun getScreenRealWidth(context: Context?): Int {
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return getScreenWidth(context)
        val dm = DisplayMetrics()
        wm.defaultDisplay.getRealMetrics(dm)
        return dm.widthPixels
    }

    /**
     * System brightness, 0 to 255; 255 when it cannot be read.
     */
    @JvmStatic
    fun getSystemBrightness(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 255)

    /**
     * Content is laid out under a transparent status bar; the pages pad their tool bars with
     * doOnApplyWindowInsets.
     */
    @JvmStatic
    fun setFullScreen(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        }
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Landscape playback: status and navigation bars are hidden until the user swipes them in.
     */
    @JvmStatic
    fun setImmersiveFullScreen(activity: Activity) {
        activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }
}
