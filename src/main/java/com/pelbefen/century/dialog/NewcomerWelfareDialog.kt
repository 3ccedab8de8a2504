/*
 * Shows a newcomer gift popup whose background depends on the status argument, and on each
 * initView sends a first-login gift request whose reply arrives through EventBus. Both the image
 * and the close button clear the "new_pop" preference, tell the parent fragment through
 * NewcomerClickCallback and dismiss. The image also opens the card page and sets "open_free_lock".
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.widget.ImageView

import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 类名：新手福利弹窗
 * 功能：新手注册，欢迎活动
 */
class NewcomerWelfareDialog : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_newcomer_welfare

    private var mStatus:Int = 0
    var callback:NewcomerClickCallback? = null

    override fun getDialogTag(): String = NewcomerWelfareDialog::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog must be shown from a fragment implementing NewcomerClickCallback; with no
        // parent fragment or one of another type, this cast throws.
        callback = parentFragment as NewcomerClickCallback


    }

    override fun initView(){
        // Registers for the bus before the request below is sent, so the @Subscribe handlers can
        // receive its reply.
        register_bus()
        arguments?.let {
            mStatus = it.getInt(KEY_STATUS)
        }

        mHelper?.let {
            val bgIv = it.getView(R.id.bg_iv) as ImageView?
            bgIv?.setImageDrawable(if (mStatus == 1) {
                context?.resources?.getDrawable(R.drawable.ic_bg_newcomer)

            }else{
                context?.resources?.getDrawable(R.drawable.ic_new_day_9)
            })
        }

        mCall = Requestor.Home.getGiftWhenFirstLogin("card/receive/add/appFirstLogin")


        mHelper.setClick(R.id.bg_iv){
            AndroidKit.setPreference("new_pop",false)
            WebActivity.open(context!!,Urls.URL_MINE_CARD_STOCK+"?type=1")
            AndroidKit.setPreference("open_free_lock", true)
            callback?.clickedClose(true)

            dismiss()


        }
        mHelper.setClick(R.id.iv_close){
            AndroidKit.setPreference("new_pop",false)
            callback?.clickedClose(true)
            dismiss()
        }
    }

    interface NewcomerClickCallback {
        fun clickedClose(close:Boolean)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Home.FirstLoginGiftModel) {
        mCall = null
        // A result other than 1 shows the server's message as a toast; a result of 1 shows
        // nothing.
        if (ret.result != 1){
            ToastEx.show(ret.message)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(mCall)) {
            mCall = null

        }
    }
    companion object {

        const val KEY_STATUS = "status"

        @JvmStatic
        fun newInstance(status:Int) : NewcomerWelfareDialog{
            val args = Bundle()
            args.putInt(KEY_STATUS,status)
            val fragment = NewcomerWelfareDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
