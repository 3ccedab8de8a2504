package com.pelbefen.century.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.utils.EventBusUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat returns here (by the fixed name <package>.wxapi.WXPayEntryActivity) after a payment that
 * WXUtil.wxPay started. The result is posted as InnerPoster(UI_WXPAYRESULT) and the screen closes;
 * it shows nothing itself.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID)
        // An intent that is not WeChat's answer leaves nothing to wait for.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    /**
     * err_code 0 is a success, -1 an error, -2 a cancel by the user; a failure or cancel is told to the user.
     */
    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val map = HashMap<String, String>()
            map["err_code"] = resp.errCode.toString()
            map["err_msg"] = resp.errStr ?: ""
            EventBusUtil.post(InnerPoster(ProtocolType.UI_WXPAYRESULT, map))
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) ToastEx.show("支付已取消")
            else if (resp.errCode != BaseResp.ErrCode.ERR_OK) ToastEx.show("支付失败")
        }
        finish()
    }

    companion object {
        // The same app id WXUtil registers.
        private const val WX_APP_ID = "YOUR_WX_APP_ID"
    }
}
