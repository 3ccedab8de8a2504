/*
 * Shows a purchase prompt for one resource. The button shows the member price or the regular
 * price, chosen from member info cached as JSON in preferences. Tapping the button opens
 * PayActivity with an order for the resource. The params come from the arguments set by
 * newInstance, and either button closes the dialog.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.ViewGroup

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.ActionParams
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.net.RetTypes

class CourseBuyTipDialog : BaseDialog() {

    companion object {

        const val KEY_PARAMS = "params"

        fun newInstance(params: ActionParams?): CourseBuyTipDialog = CourseBuyTipDialog().apply {
            arguments = Bundle().apply {
                putParcelable(KEY_PARAMS, params)
            }
        }
    }

    private var mParams: ActionParams? = null
    override fun getDialogTag()=CourseBuyTipDialog::class.java.simpleName

    override fun getLayoutId() = R.layout.dialog_course_buy_tip

    override fun windowHeight() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun gravity() = super.gravity()

    override fun initView() {

        val jsonStr = AndroidKit.getStringPreference("member_info", "")
        val memberInfo = Gson().fromJson(jsonStr, RetTypes.Member.MemberStatusInfo::class.java)
        mParams = arguments?.getParcelable(KEY_PARAMS)

        // If the params or the member info is missing, the button keeps the text from its layout.
        if (mParams!=null && memberInfo!=null){
            // Members see memberPrice and others see price; e.g. a price of 99 gives "99元 购买".
            if (memberInfo.isInsideMember()){
                mHelper?.setText(R.id.btn_sure,"${mParams?.memberPrice}元 购买")
            }else{
                mHelper?.setText(R.id.btn_sure,"${mParams?.price}元 购买")
            }
        }

        mHelper?.setClick(R.id.btn_sure) {

            // a media id of 0 means there is nothing to buy
            if (mParams != null && mParams?.mediaId != 0){
                // The order carries the media id, 3, type 1 and the ordinal of
                // ORDER_TYPE_RESOURCE, so reordering the OrderType enum changes the value sent.
                val order = OrderParam(mParams?.mediaId!!, 3, type = 1,
                        orderType = OrderType.ORDER_TYPE_RESOURCE.ordinal)
                context?.let{
                    PayActivity.open(it,order)
                }
            }
            // The dialog closes on every tap, whether or not PayActivity was opened.
            dismiss()
        }
        mHelper?.setClick(R.id.close) {

            dismiss()
        }
    }
}
