/*
 * Declares the native operations that a page's JavaScript bridge can call on the host screen.
 * These cover closing and refreshing the page, opening screens, login state, share settings, shake
 * start and stop, phone calls and back handling. It can also call back into named JS handlers with
 * an optional CallBackFunction.
 */
package com.pelbefen.century.webview.webService.model

import android.content.Context

import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.model.ShareModel
import com.pelbefen.century.webview.CallBackFunction

/**
 * 用于JS调用原生接口
 */

interface IWebFun {
    fun activity(): BaseActivity
    fun context(): Context
    fun finishPage()
    fun openMain()
    fun refresh()
    fun openGoodsDetail(goods_id: Int, city_id: Int)
    fun onResourceReady()
    fun getLoginState()
    fun registerBridgeHandlers()
    fun setShareParams(can_share: Boolean, shareModel: ShareModel)
    fun startShake()
    fun stopShake()
    fun setCallBack(callBack: CallBackFunction?)
    fun onDestroy()
    fun callPhone(phone: String)
    fun onBackPressed(): Boolean
    fun callHandler(handlerName: String, data: String?, callBack: CallBackFunction?)
    fun sharePage(shareModel: ShareModel)
}
