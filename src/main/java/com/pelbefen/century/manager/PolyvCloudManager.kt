/*
 * Initializes the Polyv live and on-demand SDKs at startup: debug logging is turned on, the live
 * client is bound to the application, and the VOD client gets its config, AES key and IV.
 */
package com.pelbefen.century.manager

import android.app.Application

import com.easefun.polyv.businesssdk.vodplayer.PolyvVodSDKClient
import com.easefun.polyv.cloudclass.config.PolyvLiveSDKClient
import com.easefun.polyv.foundationsdk.log.PolyvCommonLog

/**
 * 保利威云课堂
 *
 * 初始化配置
 */
object PolyvCloudManager {

    private const val config = ""

    private const val aeskey = "YOUR_POLYV_AES_KEY"

    private const val iv = "YOUR_POLYV_IV"
    fun init(application: Application?) {
        PolyvCommonLog.setDebug(true)
        val instance = PolyvLiveSDKClient.getInstance()
        instance.initContext(application)

        PolyvVodSDKClient.getInstance().setConfig(config, aeskey, iv)
    }
}
