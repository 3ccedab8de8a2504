/*
 * Registers itself on the event bus when it is built, and auth() starts WeChat login through
 * WXUtil. A LoginModel event on the main thread clears mCallWxToken. Callers must call onDestroy
 * to drop the context and unregister from the bus.
 */
package com.pelbefen.century.manager

import android.content.Context

import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class WxAuthManager(context: Context) {

    private var mContext: Context? = context
    private var mCallWxToken: Call<String>? = null

    init {
        register_bus()
    }

    fun auth() {
           WXUtil.wxLogin()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(ret: RetTypes.User.LoginModel) {
        mCallWxToken = null
    }

    ///////销毁
    fun onDestroy() {
        mContext = null
        unregister_bus()
    }

    ///////注册订阅
    private fun register_bus() {
        EventBusUtil.register(this)
    }

    ///////反注册订阅
    private fun unregister_bus() {
        EventBusUtil.unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiver(receiver: InnerPoster) {

    }


}
