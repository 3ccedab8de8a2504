/*
 * Fills a daily-check-in share poster with the share title and cover, today's date, the number of
 * days since registration, and the logged-in user's avatar and name. The QR bitmap is set
 * separately. The views are held in nullable fields found in initView, so missing views are
 * skipped, except userLogo, which is forced with !!.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.TimeUtil

class CompositePunchBitmapView : FrameLayout {

    private var shareTitle: TextView? = null
    private var shareDate: TextView? = null
    private var userState: TextView? = null
    private var userName: TextView? = null
    private var userLogo: ImageView? = null
    private var qr_code: ImageView? = null

    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_one, this, true)
        initView()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(
        context,
        attributeSet
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_one, this, true)
        initView()
    }

    private fun initView() {
        shareTitle = findViewById(R.id.title)
        shareDate = findViewById(R.id.share_date)
        userState = findViewById(R.id.state)
        userName = findViewById(R.id.user_name)
        userLogo = findViewById(R.id.user_logo)
        qr_code = findViewById(R.id.qr_code)
    }

    fun bindData(shareParams: ShareInfo?, shareType: Int) {

        // With null shareParams the title and cover keep their layout values, but the date, day
        // count and user fields are still filled.
        shareParams?.let {
            shareTitle?.text = it.title
            // The cover goes into userLogo, and if the login info parses, the circular avatar
            // below is loaded into that same view.
            ImageUtil.setImage(
                context,
                null,
                null,
                userLogo!!,
                shareParams.cover,
                0.03125F,
                R.drawable.ic_default_man
            )
        }
        shareDate?.text = TimeUtil.getYearMonthDaySpot()

        val loginInfo = AndroidKit.getStringPreference("user_info", "")
        val registerTime = AndroidKit.getStringPreference("register_time", "")
        // Counts from the stored register_time string, so the day count comes from local
        // preferences rather than the share data.
        val days = TimeUtil.daysSinceInclusive(registerTime)
        userState?.text = "已在知呀学习${days}天"

        // user_info holds the login JSON. When it is empty, the name stays as laid out and
        // userLogo keeps the cover.
        if (!TextUtils.isEmpty(loginInfo)) {
            val loginModel = Gson().fromJson(loginInfo,
                RetTypes.User.LoginModel::class.java)
            if (loginModel != null) {
                ImageUtil.setCircleImage(
                    context,
                    null,
                    null,
                    userLogo!!,
                    loginModel.headImgUrl,
                    R.drawable.ic_default_man
                )
                userName?.text = "我是" + loginModel.nickName.toString()
            }
        }
    }

    /**
     * A null bitmap clears the QR image.
     */
    fun setQrCodeBitmap(qrCodeBitmap: Bitmap?) {
        qr_code?.setImageBitmap(qrCodeBitmap)
    }

}
