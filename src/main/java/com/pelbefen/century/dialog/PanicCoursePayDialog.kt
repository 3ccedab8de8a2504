/*
 * Bottom sheet that offers one course for purchase: newInstance stores id, price, name and channel
 * in the arguments, and initView reads them back, shows name and price, and wires the buttons. The
 * pay button checks two stored flags and sends unfinished users to AccountActivity; otherwise it
 * builds an OrderParam from those fields, opens PayActivity and closes.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType

class PanicCoursePayDialog : BaseDialog() {
    private var coursePrice: Double = 0.toDouble()
    private var payId: Int = 0
    private var courseName: String = ""
    private var channelId: Int = 0
    private var loginState = 0
    private var registed: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.layout_panic_course_pay
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

    override fun getDialogTag(): String {
        return PanicCoursePayDialog::class.java.simpleName
    }

    override fun initView() {
        // Both flags are read once here, so logging in while the sheet is open is not seen until
        // it is rebuilt; a missing key reads as 0, which the pay button treats as not done.
        registed = AndroidKit.getIntPreference("register_state",0)
        loginState = AndroidKit.getIntPreference("wx_login_state",0)
        arguments?.run {
            coursePrice = getDouble(KEY_PRICE)
            payId = getInt(KEY_ID)
            courseName = getString(KEY_NAME, "")
            channelId = getInt(KEY_CHANNEL_ID)
        }
        mHelper?.run {
            setText(R.id.course_name, courseName)
            // The Double is formatted by Kotlin's default toString, so a price of 99 shows as
            // ￥99.0.
            setText(R.id.pay_price, "￥$coursePrice")
            setClick(R.id.down_arrow, View.OnClickListener {
                dismiss()
            })
            setClick(R.id.pay_now, View.OnClickListener {
                // Login is checked first, so a user with neither flag set reaches the
                // phone-binding route only after logging in.
                if(loginState == 0){
                    AccountActivity.open(this@PanicCoursePayDialog.context!!)
                    return@OnClickListener
                }
                if(registed == 0){
                    ToastEx.show("请绑定手机号！！！")
                    AccountActivity.openToType(this@PanicCoursePayDialog.context!!, "account_login_phone")
                    return@OnClickListener
                }
                // orderType is the enum's ordinal, so reordering OrderType's constants changes the
                // value sent for every order built here.
                val orderParam = OrderParam(
                    goodsId = payId,
                    goodsType = 3,
                    price = coursePrice,
                    type = 1,
                    orderType = OrderType.ORDER_TYPE_LIVE_CLASS.ordinal,
                    channelId = channelId)
                this@PanicCoursePayDialog.context?.run {
                    PayActivity.open(this, orderParam)
                }
                dismiss()
            })
        }
    }

    companion object {
        const val KEY_ID = "id"
        const val KEY_PRICE = "price"
        const val KEY_NAME = "name"
        const val KEY_CHANNEL_ID = "channelId"

        @JvmStatic
        fun newInstance(targetid: Int, price: Double, name: String, channelId: Int): PanicCoursePayDialog {
            val fragment = PanicCoursePayDialog()
            val args = Bundle()
            args.putInt(KEY_ID, targetid)
            args.putDouble(KEY_PRICE, price)
            args.putString(KEY_NAME, name)
            args.putInt(KEY_CHANNEL_ID, channelId)
            fragment.arguments = args
            return fragment
        }
    }
}
