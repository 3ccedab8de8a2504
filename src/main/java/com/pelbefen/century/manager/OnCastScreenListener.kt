package com.pelbefen.century.manager

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo
import com.hpplay.sdk.source.easycast.bean.EasyCastBean

/**
 * Screen-cast events passed on by CastScreenManager: the device picked, then the play states of
 * the cast.
 */
interface OnCastScreenListener {

    /** A device was picked; returns what to cast to it, or null for nothing. */
    fun onCast(info: LelinkServiceInfo?): EasyCastBean?

    fun onCastError(info: LelinkServiceInfo?, bean: EasyCastBean?, errorCode: Int, extraCode: Int)

    fun onCastLoading(info: LelinkServiceInfo?, bean: EasyCastBean?)

    fun onCastPause(info: LelinkServiceInfo?, bean: EasyCastBean?)

    fun onCastStart(info: LelinkServiceInfo?, bean: EasyCastBean?)

    fun onCastCompletion(info: LelinkServiceInfo?, bean: EasyCastBean?)

    /** position and duration as the cast SDK reports them. */
    fun onCastPositionUpdate(info: LelinkServiceInfo?, bean: EasyCastBean?, position: Long, duration: Long)

    fun onCastStop(info: LelinkServiceInfo?, bean: EasyCastBean?)

    /** The device list was closed. */
    fun onDismiss()
}
