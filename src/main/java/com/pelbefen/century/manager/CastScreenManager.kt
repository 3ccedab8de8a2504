/*
 * Drives screen casting through the Lelink source SDK singleton. browseAndCast registers an
 * internal easy-cast listener, initialises the SDK with the context and app credentials, then
 * starts easyPush in the given container. Every cast event from the SDK passes through that
 * listener to whatever mCastScreenListener holds at that moment, so the listener can be set or
 * replaced at any time. stopCast and dismissUI act on the same singleton.
 */
package com.pelbefen.century.manager

import android.content.Context
import android.view.ViewGroup
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.hpplay.sdk.source.easycast.IEasyCastListener
import com.hpplay.sdk.source.easycast.bean.EasyCastBean
import com.pelbefen.century.exts.ToastEx

class CastScreenManager(val context: Context) {
    /**
     * Read on every SDK callback; while it is null, events are dropped and onCast hands the SDK a
     * null bean.
     */
    var mCastScreenListener: OnCastScreenListener? = null

    fun browseAndCast(container: ViewGroup) {
        // A non-zero result means this SDK build rejects the easy-cast mode; the method then shows
        // a toast and skips initialisation and easyPush.
        if (LelinkSourceSDK.getInstance().setEasyCastListener(mCastListener) != 0) {
            ToastEx.show("此sdk包不支持该接入模式")
            return
        }

        LelinkSourceSDK.getInstance()
            .setSdkInitInfo(context, "YOUR_APP_ID", "YOUR_APP_SECRET")
            .easyPush(container)
    }

    fun stopCast() {
        LelinkSourceSDK.getInstance().stopPlay()
    }

    fun dismissUI(): Boolean {
        val lelinkSourceSDK = LelinkSourceSDK.getInstance()
        // Returns true only when the browse UI was showing and has just been dismissed, false when
        // nothing was open.
        return if (lelinkSourceSDK.isBrowseShowing) {
            LelinkSourceSDK.getInstance().dismissBrowserUI()
            true
        } else {
            false
        }
    }

    // Forwards all SDK cast events to the current listener, if any
    private val mCastListener = object : IEasyCastListener {

        override fun onCast(info: LelinkServiceInfo?): EasyCastBean? =
            mCastScreenListener?.onCast(info)

        // The `?: Unit` keeps each Unit-returning override valid when no listener is set.
        override fun onCastError(
            info: LelinkServiceInfo?,
            bean: EasyCastBean?,
            errorCode: Int,
            extraCode: Int
        ) = mCastScreenListener?.onCastError(info, bean, errorCode, extraCode) ?: Unit

        override fun onCastLoading(info: LelinkServiceInfo?, bean: EasyCastBean?) =
            mCastScreenListener?.onCastLoading(info, bean) ?: Unit

        override fun onCastPause(info: LelinkServiceInfo?, bean: EasyCastBean?) =
            mCastScreenListener?.onCastPause(info, bean) ?: Unit

        override fun onCastStart(info: LelinkServiceInfo?, bean: EasyCastBean?) =
            mCastScreenListener?.onCastStart(info, bean) ?: Unit

        override fun onCastCompletion(info: LelinkServiceInfo?, bean: EasyCastBean?) =
            mCastScreenListener?.onCastCompletion(info, bean) ?: Unit

        override fun onCastPositionUpdate(
            info: LelinkServiceInfo?, bean: EasyCastBean?, position: Long, duration: Long
        ) = mCastScreenListener?.onCastPositionUpdate(info, bean, position, duration) ?: Unit

        override fun onCastStop(info: LelinkServiceInfo?, bean: EasyCastBean?) =
            mCastScreenListener?.onCastStop(info, bean) ?: Unit

        override fun onDismiss() = mCastScreenListener?.onDismiss() ?: Unit
    }

}
