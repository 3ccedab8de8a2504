/*
 * Wraps the WeChat OpenSDK for login and payment. wxLogin checks that WeChat is installed and
 * either shows a toast and calls FunctorHelper.wxOpened(), or sends a SendAuth request. wxPay
 * fills a PayReq from the fields passed in and sends it. Both methods go through getApi, which
 * builds a new IWXAPI from the application context on each call, so no state is kept between
 * calls.
 */
package com.pelbefen.century.manager

import com.pelbefen.century.app.AppApplication
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.utils.Base64Utils
import com.pelbefen.century.utils.RSAUtils
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlin.jvm.JvmStatic

class WXUtil{

    companion object {

        @JvmStatic
        fun wxLogin() {
            // If WeChat is missing, the method returns before any request is built, so no auth
            // request is ever sent.
            if (!installWx()) {
                ToastEx.show("请先安装微信")
                FunctorHelper.wxOpened()
                return
            }
            val req = SendAuth.Req()
            // Asks for the snsapi_userinfo scope; the state string is passed through unchanged
            // with the request.
            req.scope = "snsapi_userinfo"
            req.state = "Panda MakeUP"
            getApi(true).sendReq(req)
        }

        @JvmStatic
        fun wxPay(
            prepayId: String?,
            packageValue: String?,
            nonceStr: String?,
            paySign: String?,
            timeStamp: String?
        ) {
            val partnerId = "YOUR_PARTNER_ID"
            println("TAG   PayActivity --->>>> partnerId = $partnerId")
            println("TAG   PayActivity --->>>> prepayId = $prepayId")
            println("TAG   PayActivity --->>>> packageValue = $packageValue")
            println("TAG   PayActivity --->>>> nonceStr = $nonceStr")
            println("TAG   PayActivity --->>>> timeStamp = $timeStamp")
            println("TAG   PayActivity --->>>> sign = $paySign")

            val req = PayReq()
            req.appId = "YOUR_WX_APP_ID"
            req.partnerId = partnerId
            req.prepayId = prepayId
            // The packageValue field is always the fixed "Sign=WXPay" string; the packageValue
            // argument only appears in the log line above.
            req.packageValue = "Sign=WXPay"
            req.nonceStr = nonceStr
            req.timeStamp = timeStamp

            // Local RSA signature of the pay string; only printed, the server-provided sign is sent
            val rsaUtils = RSAUtils.getInstance()
            // The signed text is the app id, timeStamp, nonceStr and prepayId, each followed by a
            // newline, so a null argument becomes the text "null".
            val rsa = rsaUtils.encryptByPrivateKey(
                StringBuilder()
                    .append("YOUR_WX_APP_ID")
                    .append("\n")
                    .append(timeStamp)
                    .append("\n")
                    .append(nonceStr)
                    .append("\n")
                    .append(prepayId)
                    .append("\n")
                    .toString().toByteArray(), rsaUtils.getPrivateKey(rsaUtils.keyStore)
            )
            println("TAG   PayActivity --->>>> Base64Utils.encode(rsa) = ${Base64Utils.encode(rsa)}")

            // The sign that is sent is paySign exactly as the caller passed it.
            req.sign = paySign

            //发起请求，调起微信前去支付即可
            getApi(true).sendReq(req as BaseReq?)
        }

        /**
         * Login and pay pass true so the app id is registered before sendReq; installWx passes
         * false because it only reads isWXAppInstalled.
         */
        private fun getApi(needRegister: Boolean): IWXAPI {
            val context = AppApplication.getInstance()
            val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
            if (needRegister) {
                api.registerApp("YOUR_WX_APP_ID")
            }
            return api
        }

        fun installWx(): Boolean {
            return getApi(false).isWXAppInstalled
        }

    }


}
