/*
 * Watches the system screen-brightness setting and hands each change to an optional listener.
 * register subscribes this observer and unregister stops it, so calls should be paired. Because
 * the handler is passed to ContentObserver, onChange and the listener run on that handler's
 * thread.
 */
package com.pelbefen.century.provider

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import com.pelbefen.century.utils.DeviceUtil

/**
 * 监听亮度变化的 Observer
 */
class BrightnessObserver(
    val context: Context,
    /** 注册监听的 Handler，也会使用到监听结果回调中  */
    val handler: Handler
) : ContentObserver(handler) {

    /**
     * If null, changes are still observed but dropped.
     */
    var brightnessChangeListener: BrightnessChangeListener? = null

    fun register() {
        val brightnessUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)
        // Passing true also delivers changes for URIs under the brightness URI.
        context.contentResolver.registerContentObserver(brightnessUri, true, this)
    }

    fun unregister() {
        context.contentResolver.unregisterContentObserver(this)
    }

    /**
     * 亮度变化监听
     */
    override fun onChange(selfChange: Boolean) {
        println("TAG     BrightnessObserver -- >>>   onChange  ")
        // The brightness is read again from settings, because the notification carries no value.
        brightnessChangeListener?.onChange(DeviceUtil.getSystemBrightness(context.contentResolver))
    }


    /**
     * 屏幕亮度改变监听器
     */
    interface BrightnessChangeListener {

        /**
         * 屏幕亮度改变
         *
         * @param brightness 当前变更后的亮度值
         */
        fun onChange(brightness: Int)
    }


}
