/*
 * Shows the customer-service menu and routes each tapped icon. The hotline icon calls back into
 * the host activity, the WeChat and suggestion icons open CustomServiceActivity with a type
 * string, and the online icon only shows a toast. The host link is captured in onAttach, before
 * initView wires the clicks.
 */
package com.pelbefen.century.fragment.customservice

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.pelbefen.century.R
import com.pelbefen.century.activity.CustomServiceActivity
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx

class ServiceItemFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() =
                ServiceItemFragment().apply {
                    arguments = Bundle()
                }
    }

    override fun init(savedInstanceState: Bundle?) {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // The hotline tap goes through call, which is set in onAttach, so the host activity does
        // the dialing.
        viewHelper?.setClick(
                R.id.iv_hot_line,
                View.OnClickListener {
                    call?.takeIf { it != null }?.onCall()
                })
        viewHelper?.setClick(R.id.iv_add_wechat) {
            CustomServiceActivity.openToType(context!!, "cs_add_wechat")
        }

        viewHelper?.setClick(R.id.iv_online) {
            ToastEx.show("功能开发中！！")
        }

        viewHelper?.setClick(R.id.iv_suggest) {
            CustomServiceActivity.openToType(context!!, "cs_suggestion")
        }
    }

    /** 拨打热线接口*/
    interface OnCallPhoneListener {
        fun onCall()
    }

    /**
     * Holds the host activity after onAttach casts it, and stays null until then.
     */
    private var call: OnCallPhoneListener? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Every host activity must implement OnCallPhoneListener, because this cast fails when the
        // fragment attaches to a host that does not.
        call = activity as OnCallPhoneListener
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_service_item
    }
}
