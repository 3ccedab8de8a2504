/*
 * Shows a purchase or booking hint for a video. It picks a message and two button labels from a
 * serialized BuyTipParam and from the member status stored as JSON in preferences. The click
 * handlers then read the labels back off the buttons and choose their action by matching that
 * text. So the label strings chosen in initView also select what each button does, and a label
 * change must be made in both places.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.activity.WebPayActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.BuyTipParam
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.net.RetTypes
import com.tencent.smtt.sdk.R
import kotlinx.android.synthetic.main.dialog_video_buy_tip.view.*

class VideoBuyTipDialog : BaseDialog() {

    private var mParams: BuyTipParam? = null

    override fun getDialogTag(): String = VideoBuyTipDialog::class.java.simpleName

    override fun initView() {
        var str = ""
        var btnStr = ""
        var btnRStr = ""
        val memberInfo = AndroidKit.getStringPreference("member_info", "")
        // member_info is parsed with Gson each time the dialog opens, and a null result is handled
        // below by leaving the right button label empty.
        val memberStatus = Gson().fromJson(memberInfo, RetTypes.Member.MemberStatusInfo::class.java)
        mParams = arguments?.getSerializable(KEY_PARAMS) as BuyTipParam?
        mParams?.let {
            // productProgress 1000 gets a buy-or-offline-course message, and its right button
            // shows memberPrice for inside members and price otherwise, so a memberPrice of 99.0
            // gives a label starting with ￥99.0. A value of 1100 gets a booking message. Any other
            // value fills the texts only when graduationStatus is 0; otherwise all three stay
            // empty.
            when {
                it.productProgress == 1000 -> {
                    str = "您还未购买本课程\n请单独购买或报名线下课程\n获得在线免费复训资格"
                    btnStr = "报名线下课"
                    when {
                        memberStatus == null -> {
                            btnRStr = ""
                        }
                        memberStatus.isInsideMember -> {
                            btnRStr = "￥${mParams?.memberPrice}立即购买"
                        }
                        else -> {
                            btnRStr = "￥${mParams?.price}立即购买"
                        }
                    }
                }
                it.productProgress == 1100 -> {
                    str = "您还未预约课程\n请先预约课程 获取学习资格"
                    btnStr = "立即预约"
                    btnRStr = "我知道了"
                }
                else -> {
                    if (it.graduationStatus == 0) {
                        str = "完成毕业考试后\n方可获得课后复训资格哦~"
                        btnStr = "立即学习"
                        btnRStr = "我知道了"
                    }
                }
            }

            // Texts are only set when mParams is non-null, so a null argument leaves the layout's
            // default texts in place.
            mHelper?.apply {
                setText(R.id.content, str)
                setText(com.pelbefen.century.R.id.btn_two, btnStr)
                setText(com.pelbefen.century.R.id.btn_one, btnRStr)
            }
        }

        mHelper?.apply {
            setClick(com.pelbefen.century.R.id.btn_two, View.OnClickListener {
                val text = view!!.btn_two.text.toString()
                when (text) {
                    "报名线下课" -> {
                        WebPayActivity.open(context!!, Urls.URL_WECHAT_SERVICE + "?type=signPoup")
                    }
                    "立即预约" -> {
                        WebPayActivity.open(context!!, "${Urls.URL_TO_SIGN_UP}/${mParams?.activityCenterId}")
                    }
                }
                dismiss()
            })
            setClick(com.pelbefen.century.R.id.btn_one, View.OnClickListener {
                val text = view!!.btn_one.text.toString()
                // Any label other than the acknowledgement text, including an empty one, opens
                // PayActivity for mediaId when mediaId is non-zero, using ORDER_TYPE_RESOURCE's
                // ordinal as the order type. Both buttons dismiss whatever the label says.
                if (text != "我知道了" && (mParams != null && mParams?.mediaId != 0)) {
                    val param = OrderParam(mParams?.mediaId!!, 3, 0.0, 1,
                            orderType = OrderType.ORDER_TYPE_RESOURCE.ordinal)
                    context?.let { PayActivity.open(it, param) }
                }
                dismiss()
            })
        }
    }

    override fun gravity(): Int {
        return super.gravity()
    }

    override fun getLayoutId(): Int {
        return com.pelbefen.century.R.layout.dialog_video_buy_tip
    }

    // Wrapping the content height lets the dialog size itself to the chosen message.
    override fun windowHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    companion object {
        const val KEY_PARAMS = "params"

        fun newInstance(params: BuyTipParam?): VideoBuyTipDialog {
            val dialog = VideoBuyTipDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_PARAMS, params)
            dialog.arguments = bundle
            return dialog
        }
    }

}
