/*
 * Presents a share sheet for a web link. initView reads a ShareInfo and a URL from the arguments,
 * shows the plain image poster while hiding the two composite poster views, and fills a
 * four-column grid with two platforms. Tapping a platform calls back into shareAction through
 * ShareAdapter's listener. That builds a Umeng ShareAction from the link, title, subtitle and the
 * stored user avatar as icon, then dismisses. UShareManager, created in initView, supplies the
 * link media and the result callback, so it must exist before any share.
 */
package com.pelbefen.century.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.percentlayout.widget.PercentFrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.ShareAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.manager.UShareManager
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.SharePlatform
import com.pelbefen.century.widget.CompositePunchBitmapView
import com.pelbefen.century.widget.CompositeShareBitmapView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlin.jvm.JvmStatic

class WebShareDialog : BaseDialog(), ShareAdapter.OnShareActionListener {

    private var shareAdapter: ShareAdapter? = null
    private var shareParams: ShareInfo? = null
    private var shareUrl: String = ""
    private var postRoot: PercentFrameLayout? = null
    private var postRl: CompositeShareBitmapView? = null
    private var postPunch: CompositePunchBitmapView? = null
    private var postImage: ImageView? = null
    private var shareManager: UShareManager? = null

    override fun getDialogTag(): String = WebShareDialog::class.java.simpleName

    override fun initView() {
        shareParams = arguments?.getSerializable(KEY_SHARE_INFO) as ShareInfo?
        shareUrl = arguments?.getString(KEY_SHARE_URL)!!
        shareManager = UShareManager(activity!!)
        postRoot = mHelper.getView(R.id.post_root) as PercentFrameLayout?
        postRl = mHelper.getView(R.id.poster_rl) as CompositeShareBitmapView?
        postPunch = mHelper.getView(R.id.poster_punch) as CompositePunchBitmapView?
        postImage = mHelper.getView(R.id.share_pic) as ImageView?
        postRl?.visibility = View.GONE
        postPunch?.visibility = View.GONE
        postRoot?.visibility = View.VISIBLE
        postImage?.visibility = View.VISIBLE

        // With close hidden, a tap on share_root is what dismisses the sheet without sharing.
        mHelper?.setVisible(false, R.id.close)
        mHelper.setClick(View.OnClickListener { dismiss() }, R.id.share_root, R.id.close)

        val recyclerView = mHelper.getView(R.id.share_rv) as RecyclerView
        shareAdapter = ShareAdapter(recyclerView.context, getPlatformList())
        // Four spans with only the two platforms from getPlatformList put both icons in the first
        // row and leave two columns empty.
        val mLayoutManager = GridLayoutManager(recyclerView.context, 4)
        // Pixel spacing converted from the dp_8 and dp_7 dimensions, handed by key to
        // SpaceItemDecoration.
        val diviver = HashMap<String, Int>()
        diviver["top_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_8).toInt()
        diviver["bottom_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_8).toInt()
        diviver["left_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_7).toInt()
        diviver["right_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_7).toInt()
        val itemDecoration = SpaceItemDecoration(diviver)

        recyclerView.addItemDecoration(itemDecoration)
        recyclerView.layoutManager = mLayoutManager
        shareAdapter?.shareActionListener = this
        recyclerView.adapter = shareAdapter
    }

    override fun shareAction(position: Int, share: SharePlatform) {
        val avatar = AndroidKit.getStringPreference("user_avatar", "")
        // A missing ShareInfo skips the share but still dismisses, and a null title, subtitle or
        // avatar falls back to an empty string.
        shareParams?.let {
            shareWebLink(shareUrl, it.title?: "", it.subTitle?: "", avatar?: "", share.sharePlatform)
        }
        dismiss()
    }

    private fun shareWebLink(url: String, title: String, desc: String, icon: String,
                             platform: SHARE_MEDIA) {
        // The context is cast to Activity, so the dialog must be attached to an activity host when
        // a platform is tapped.
        ShareAction(context as Activity)
                .withMedia(shareManager?.setLinkContent(url, title, desc, icon))
                .setPlatform(platform)
                .setCallback(shareManager?.shareListener)
                .share()
    }

    private fun getPlatformList(): ArrayList<SharePlatform> {
        val platformList = ArrayList<SharePlatform>()
        platformList.add(SharePlatform(WE_CHAT, R.drawable.ic_wx, SHARE_MEDIA.WEIXIN))
        platformList.add(SharePlatform(FRIEND_CIRCLE, R.drawable.ic_friend_circle, SHARE_MEDIA.WEIXIN_CIRCLE))
        return platformList
    }

    override fun getLayoutId(): Int {
        return R.layout.custom_share_view
    }

    companion object {
        const val KEY_SHARE_INFO = "share_info"
        const val KEY_SHARE_URL = "share_url"
        /**
         * Display names for the two platform entries built in getPlatformList.
         */
        private var WE_CHAT = "微信"
        private var FRIEND_CIRCLE = "朋友圈"

        @JvmStatic
        fun newInstance(shareParams: ShareInfo?, url: String?): WebShareDialog {
            val dialog = WebShareDialog()
            val args = Bundle()
            args.putString(KEY_SHARE_URL, url)
            args.putSerializable(KEY_SHARE_INFO, shareParams)
            dialog.arguments = args
            return dialog
        }
    }
}
