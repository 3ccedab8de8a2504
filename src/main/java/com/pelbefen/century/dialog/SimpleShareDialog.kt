/*
 * Shows a share sheet that lists WeChat and Moments in a grid and dismisses itself when the root
 * view is tapped. Choosing an entry sends a fixed video link, titled and illustrated from the
 * ShareInfo argument, through a UMeng ShareAction. A UShareManager created in initView supplies
 * the media object and the result callback for every share, so initView must run before any share
 * method.
 */
package com.pelbefen.century.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.ShareAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.manager.UShareManager
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.SharePlatform
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA

class SimpleShareDialog : BaseDialog(), ShareAdapter.OnShareActionListener {

    private var shareAdapter: ShareAdapter? = null
    private var shareManager: UShareManager? = null
    private var shareInfo: ShareInfo? = null

    companion object {
        const val KEY_SHARE_INFO = "share_info"

        fun newInstance(shareInfo: ShareInfo?) = SimpleShareDialog().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_SHARE_INFO, shareInfo)
            }
        }
    }

    override fun initView() {
        arguments?.let {
            shareInfo = it.getSerializable(KEY_SHARE_INFO) as ShareInfo?
        }

        // The dialog must be attached to an activity here, or the !! throws.
        shareManager = UShareManager(activity!!)

        mHelper.setClick(R.id.root_share, object : View.OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })

        val recyclerView: RecyclerView = mHelper.getView(R.id.share_rv) as RecyclerView
        shareAdapter = ShareAdapter(recyclerView.context, getPlatformList())

        val map = HashMap<String, Int>()
        // getDimension returns pixels as a float and toInt truncates; for example, 10.5 becomes
        // 10.
        map["top_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_8).toInt()
        map["bottom_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_8).toInt()
        map["left_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_7).toInt()
        map["right_decoration"] = recyclerView.resources.getDimension(R.dimen.dp_7).toInt()
        recyclerView.addItemDecoration(SpaceItemDecoration(map))
        // With four columns and only two platforms, both entries sit in the left half of a single
        // row.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4)

        // This dialog becomes the adapter's listener, so a tap on an entry arrives in shareAction.
        shareAdapter?.shareActionListener = this
        recyclerView.adapter = shareAdapter
    }

    /**
     * List order fixes the grid order; shareAction identifies the tapped entry by the
     * SharePlatform it receives and ignores the position.
     */
    private fun getPlatformList(): ArrayList<SharePlatform> {
        val list = ArrayList<SharePlatform>()
        list.add(SharePlatform("微信", R.drawable.ic_wx, SHARE_MEDIA.WEIXIN))
        list.add(SharePlatform("朋友圈", R.drawable.ic_friend_circle, SHARE_MEDIA.WEIXIN_CIRCLE))
        return list
    }

    /**
     * Shares a bitmap to one platform; the dialog's context must be an Activity for the cast.
     */
    fun shareBitmapImage(bitmap: Bitmap, platform: SHARE_MEDIA) {
        ShareAction(context as Activity)
                .withMedia(shareManager?.setShareImage(bitmap))
                .setPlatform(platform)
                .setCallback(shareManager?.getShareListener())
                .share()
    }

    /**
     * Builds a web-link share from the given fields and sends it to the chosen platform with the
     * manager's callback.
     */
    private fun shareWebLink(link: String, title: String, description: String, thumbUrl: String, platform: SHARE_MEDIA?) {
        ShareAction(context as Activity)
                .withMedia(shareManager?.setLinkContent(link, title, description, thumbUrl))
                .setPlatform(platform)
                .setCallback(shareManager?.getShareListener())
                .share()
    }

    /**
     * Without a ShareInfo nothing is shared, but the dialog still closes. With one, title,
     * subTitle and cover must be non-null or the !! throws. The link is always
     * Urls.URL_FOUND_VIDEO, whatever the ShareInfo holds.
     */
    override fun shareAction(position: Int, share: SharePlatform) {
        shareInfo?.let {
            shareWebLink(Urls.URL_FOUND_VIDEO, it.title!!, it.subTitle!!, it.cover!!, share.sharePlatform)
        }
        dismiss()
    }

    override fun getDialogTag() = SimpleShareDialog::class.java.simpleName

    override fun getLayoutId(): Int {
        return R.layout.custom_simple_share_view
    }
}
