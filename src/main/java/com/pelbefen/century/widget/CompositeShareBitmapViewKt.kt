/*
 * Lays out a share card that combines course content, the stored user's avatar and name, and a QR
 * code image. The layout is inflated into this FrameLayout when the object is built, and every
 * constructor then caches the child views. bindShareData and setQrCodeBitmap each fill their own
 * views independently.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.RetTypes

class CompositeShareBitmapViewKt : FrameLayout {

    /**
     * Property initializers run before secondary constructor bodies, so the layout is already
     * inflated and attached to this view when initView looks up the children. With a non-null
     * root, inflate returns that root, so view refers to this layout.
     */
    private var view: View? = LayoutInflater.from(context).inflate(R.layout.layout_share_composite_bitmap, this)

    private var shareTitle: TextView? = null
    private var shareSubTitle: TextView? = null
    private var shareChapterTitle: TextView? = null
    private var shareCourseImage: ImageView? = null

    private var userLogo: ImageView? = null
    private var userName: TextView? = null

    private var shareQrCode: ImageView? = null

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        shareChapterTitle = view?.findViewById(R.id.share_title)
        shareTitle = view?.findViewById(R.id.share_content_title)
        shareSubTitle = view?.findViewById(R.id.share_content_info)
        shareCourseImage = view?.findViewById(R.id.share_content_image)
        userLogo = view?.findViewById(R.id.user_head_image)
        userName = view?.findViewById(R.id.user_name)
        shareQrCode = view?.findViewById(R.id.share_ercode)
    }

    fun bindShareData(shareParams: ShareInfo?) {
        // A null shareParams leaves the content fields unchanged, but the user section below still
        // runs.
        if (null != shareParams) {
            shareTitle?.text = shareParams.title
            shareSubTitle?.text = shareParams.subTitle
            shareChapterTitle?.text = shareParams.childChapterTitle
            ImageUtil.setImage(context, null, null, shareCourseImage!!,
                    shareParams.cover, 0.03125f, R.drawable.ic_default_video)
        }

        // The user_info preference is parsed as LoginModel JSON. An empty value skips parsing, and
        // the avatar and nickname are set only when Gson returns a model.
        AndroidKit.getStringPreference("user_info", "")?.also {
            if (!TextUtils.isEmpty(it)) {
                val loginModel = Gson().fromJson(it, RetTypes.User.LoginModel::class.java)
                loginModel?.also {
                    ImageUtil.setCircleImage(context, null, null, userLogo!!, it.headImgUrl, R.drawable.ic_default_man)
                    userName?.text = loginModel.nickName

                }
            }
        }

    }

    /**
     * This changes only the QR image, so it can be called before or after bindShareData.
     */
    fun setQrCodeBitmap(qrCodeBitmap: Bitmap) {
        shareQrCode?.setImageBitmap(qrCodeBitmap)
    }
}
