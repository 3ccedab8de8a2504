/*
 * Handles WeChat callbacks through the Umeng callback activity. For a type i response whose a()
 * equals COMMAND_SENDAUTH, it maps resp.a to a string code, posts a UI_WXLOGINRESULT event and
 * then finishes the activity. Responses that are not of type i go to super.a.
 */
package com.pelbefen.century.wxapi

import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.utils.EventBusUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import com.umeng.weixin.umengwx.b
import com.umeng.weixin.umengwx.i

class WXEntryActivity : WXCallbackActivity() {

    /**
     * These are the err_code values; AUTH_FAILED covers any ErrCode not matched below.
     */
    companion object {
        const val AUTH_OK = "0"       //	认证成功
        const val AUTH_DENIED = "-2"  //	用户拒绝授权
        const val AUTH_CANCEL = "-4"  //	用户取消授权
        const val AUTH_FAILED = "-10000"//  未获取到授权结果
    }

    /**
     * A null resp fails the is-check and goes to super.a.
     */
    override fun a(resp: b?) {
        if (resp is i) {
            if (resp.a() == ConstantsAPI.COMMAND_SENDAUTH) {    // 说明是登陆
                // 微信返回的错误码: -4 拒绝授权, -2 取消授权, 0 成功
                when (resp.a) {
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        postEvent(AUTH_DENIED, "用户拒绝授权", "")
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        postEvent(AUTH_CANCEL, "用户取消授权", "")
                    }
                    BaseResp.ErrCode.ERR_OK -> {
                        // Only success forwards resp.e as wx_code; failures send an empty one.
                        val code = resp.e
                        postEvent(AUTH_OK, "", code)
                    }
                    else -> {
                        postEvent(AUTH_FAILED, "微信授权失败", "")
                    }
                }
                // Skipped for other commands, which this method ignores.
                finish()
            }
        } else {
            super.a(resp)
        }
    }

    /**
     * 发送到eventbus
     */
    private fun postEvent(errCode: String, errmsg: String, wxCode: String) {
        // All three keys are always set, and an empty string marks a value that does not apply.
        val map = HashMap<String, String>()
        map["err_code"] = errCode
        map["err_msg"] = errmsg
        map["wx_code"] = wxCode
        EventBusUtil.post(InnerPoster(ProtocolType.UI_WXLOGINRESULT, map))
    }

}
