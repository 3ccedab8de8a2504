/*
 * Shows a dialog that previews a web link (title, subtitle, image) and lets the user share it to
 * WeChat friends or Moments through the Umeng share SDK, or copy it to the clipboard. newInstance
 * packs the four strings into the fragment arguments, and initView reads them back, binds the
 * views and registers the click handlers. Each completed action, and a tap on the root area, goes
 * through closeAndNotify, which posts a LinkShareParam event and then dismisses. shareWebLink
 * builds a UMWeb through UShareManager and uses a bundled drawable as the thumbnail when the image
 * URL is empty.
 */
package com.pelbefen.century.dialog

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.manager.UShareManager
import com.pelbefen.century.model.LinkShareParam
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.ClipboardUtil
import com.pelbefen.century.utils.EventBusUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb

/**
 * 链接分享弹框
 *
 */
class ShareLinkDialog : BaseDialog() {

    private lateinit var mTitleView: TextView

    private lateinit var mSubTitleView: TextView

    private lateinit var mZhiyaMarkView: TextView

    private lateinit var mShareImage: ImageView

    /**
     * These are filled from the arguments in initView, and getString gives null for any key that
     * was never put.
     */
    private var shareTitle: String? = ""
    private var shareSubTitle: String? = ""
    private var shareImage: String? = ""
    private var shareUrl: String? = ""

    private var shareManager: UShareManager? = null

    companion object {

        const val KEY_SHARE_TITLE = "title"
        const val KEY_SHARE_SUB_TITLE = "sub_title"
        const val KEY_SHARE_IMAGE = "image"
        const val KEY_SHARE_URL = "share_url"

        /**
         * The keys written here must match the ones initView reads; keeping them in the fragment
         * arguments lets them survive fragment recreation.
         */
        @JvmStatic
        fun newInstance(url: String, title: String, subtitle: String, imageUrl: String): ShareLinkDialog {
            val dialog = ShareLinkDialog()
            val args = Bundle()
            args.putString(KEY_SHARE_TITLE, title)
            args.putString(KEY_SHARE_SUB_TITLE, subtitle)
            args.putString(KEY_SHARE_IMAGE, imageUrl)
            args.putString(KEY_SHARE_URL, url)
            dialog.arguments = args
            return dialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_share_link
    }

    override fun getDialogTag(): String {
        return ShareLinkDialog::class.java.simpleName
    }

    override fun cancelAble(): Boolean {
        return false
    }

    override fun initView() {
        dialog?.setCanceledOnTouchOutside(true)
        // When mHelper is null, no arguments are read, no views are bound and no clicks are
        // registered.
        mHelper?.let { helper ->
            shareTitle = arguments?.getString(KEY_SHARE_TITLE)
            shareSubTitle = arguments?.getString(KEY_SHARE_SUB_TITLE)
            shareImage = arguments?.getString(KEY_SHARE_IMAGE)
            shareUrl = arguments?.getString(KEY_SHARE_URL)
            // shareManager only exists after this line, so shareWebLink relies on initView having
            // run first.
            shareManager = UShareManager(requireActivity())

            dialog?.setCanceledOnTouchOutside(true)//点击dialog在外层是否关闭 true 关闭,false 不关闭

            mTitleView = helper.getView(androidx.media.R.id.title) as TextView
            mSubTitleView = helper.getView(R.id.subtitle) as TextView
            mZhiyaMarkView = helper.getView(R.id.mark_zhiya) as TextView

            // setCompoundDrawables draws nothing for a drawable without bounds, so the launcher
            // icon is first sized to a dp_11 by dp_11 square.
            val drawable = context?.resources?.getDrawable(R.mipmap.ic_launcher)
            drawable?.setBounds(
                0,
                0,
                context?.resources!!.getDimension(R.dimen.dp_11).toInt(),
                context?.resources!!.getDimension(R.dimen.dp_11).toInt()
            )
            mZhiyaMarkView.setCompoundDrawables(drawable, null, null, null)
            mShareImage = helper.getView(R.id.share_image) as ImageView

            mTitleView.text = shareTitle
            mSubTitleView.text = shareSubTitle

            // ImageUtil loads the preview image from the shareImage URL into mShareImage.
            ImageUtil.setImage(context, null, null, mShareImage, shareImage)

            // A tap on the root area closes the dialog and still posts the event.
            helper.setClick(R.id.link_root, View.OnClickListener {
                // 点击空白关闭
                closeAndNotify()
            })

            helper.setClick(R.id.share_friend, View.OnClickListener {
                // 点击好友
                if (!AntiShakeUtil.isInvalidClick(helper.getView(R.id.share_friend))) {
                    // With a null or empty URL the click does nothing and the dialog stays open.
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareWebLink(
                            shareUrl!!,
                            shareTitle!!,
                            shareSubTitle!!,
                            shareImage!!,
                            SHARE_MEDIA.WEIXIN
                        )
                        // The dialog closes right after the share starts and does not wait for the
                        // share callback.
                        closeAndNotify()
                    }
                }
            })

            helper.setClick(R.id.share_circle, View.OnClickListener {
                // 点击朋友圈
                if (!AntiShakeUtil.isInvalidClick(helper.getView(R.id.share_circle))) {
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareWebLink(
                            shareUrl!!,
                            shareTitle!!,
                            shareSubTitle!!,
                            shareImage!!,
                            SHARE_MEDIA.WEIXIN_CIRCLE
                        )
                        closeAndNotify()
                    }
                }
            })

            helper.setClick(R.id.copy_link, View.OnClickListener {
                // 点击复制链接
                if (!AntiShakeUtil.isInvalidClick(helper.getView(R.id.copy_link))) {
                    if (!TextUtils.isEmpty(shareUrl)) {
                        // The copy uses the same empty-URL guard as the share buttons.
                        clipboardTip(shareUrl)
                        closeAndNotify()
                    }
                }
            })

        }
    }

    /**
     * 关闭弹框并发送通知
     */
    private fun closeAndNotify() {
        // The event goes out before dismiss, with a LinkShareParam built from its default
        // constructor.
        EventBusUtil.post(LinkShareParam())
        dismiss()
    }

    private fun clipboardTip(copyText: String?) {
        // A null text is copied as an empty string.
        ClipboardUtil.copy(copyText ?: "")
        // 自定义toast
        val toastView = context?.resources?.getDrawable(R.drawable.shape_bg_white_alpha_85)
        ToastEx.showCustomTextView(context, "链接复制成功", toastView, -1)
    }

    /**
     * 网页分享(好友和朋友圈)
     */
    private fun shareWebLink(link: String, title: String, description: String, thumbUrl: String, platform: SHARE_MEDIA) {
        val umWeb: UMWeb?
        if (!TextUtils.isEmpty(thumbUrl)) {
            umWeb = shareManager?.setLinkContent(link, title, description, thumbUrl)
        } else {
            umWeb = shareManager?.setLinkContent(link, title, description, R.drawable.ic_huay)
        }
        // The dialog's context is cast to Activity for ShareAction, and the result is reported to
        // shareManager's shareListener.
        ShareAction(getContext() as Activity).withMedia(umWeb)
            .setPlatform(platform)
            .setCallback(shareManager?.shareListener)
            .share()
    }

}
