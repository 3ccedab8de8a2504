/*
 * Builds a daily share poster from a ShareInfo: a title, an HTML subtitle shown in a non-scrolling
 * WebView, today's date and weekday, a cover image and a QR code for the share link. The layout is
 * inflated and the child views are bound once in init, so every lateinit field is set before
 * either public setter runs. setDailyPostInfo fills the text parts at once, while the QR code
 * arrives later from an asynchronous Glide load of the cover. setQrCodeBitmap writes the same
 * ImageView directly, so whichever write happens last is the one shown.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelbefen.century.R
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.utils.IOUtil
import com.pelbefen.century.utils.QrCodeUtilEx
import com.pelbefen.century.utils.TimeStamp
import com.pelbefen.century.utils.TimeUtil
import java.util.Date

class DailyEquityShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var dailyContainer: FrameLayout
    private lateinit var qrCodeView: ImageView
    private lateinit var titleView: TextView
    private lateinit var dateView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var backendContainer: ImageView
    private lateinit var subWebView: WebView

    /**
     * inflate with a root attaches the layout to that root and returns the root, so this holds the
     * view itself rather than the layout's top child.
     */
    private var view: View

    init {
        view = LayoutInflater.from(context).inflate(R.layout.layout_daily_equity_share, this)
        initView()
    }


    private fun initView() {

        // On API 21 and above this lets the WebView draw its whole document rather than only the
        // visible part.
        if (Build.VERSION.SDK_INT >= 21) {
            WebView.enableSlowWholeDocumentDraw()
        }

        dateView = view.findViewById(R.id.date)
        titleView = view.findViewById(R.id.title)
        subtitleView = view.findViewById(R.id.subtitle)
        dailyContainer = view.findViewById(R.id.poster_root)
        qrCodeView = view.findViewById(R.id.qr_code)
        backendContainer = view.findViewById(R.id.backend_container)

        subWebView = view.findViewById(R.id.sub_webView)
        subWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        subWebView.isVerticalScrollBarEnabled = false
        subWebView.isHorizontalScrollBarEnabled = false
        subWebView.settings.loadWithOverviewMode = false
        subWebView.settings.javaScriptEnabled = true
        subWebView.settings.useWideViewPort = true
        subWebView.setVerticalScrollbarOverlay(false)
        subWebView.setHorizontalScrollbarOverlay(false)
        // Consume move events so the web content cannot be scrolled
        subWebView.setOnTouchListener { _, motionEvent -> motionEvent.action == MotionEvent.ACTION_MOVE }

    }

    /**
     * A null argument leaves every view unchanged.
     */
    fun setDailyPostInfo(shareParams: ShareInfo?) {
        if (shareParams != null) {
            titleView.text = shareParams.title ?: ""
            loadWebViewData(shareParams.subTitle ?: "")
            val date = TimeUtil.formatChineseDate(System.currentTimeMillis())
            // The weekday text from TimeStamp has its short prefix replaced by the long form
            // before it is joined to the date with three spaces.
            val weekOfDate = TimeStamp.getWeekOfDate(Date()).replace("周", "星期")
            dateView.text = date + "   " + weekOfDate

            // The background image is set only when a cover is present, but the Glide load below
            // still runs with whatever cover holds.
            if (!TextUtils.isEmpty(shareParams.cover)) {
                ImageUtil.setImage(context, null, null, backendContainer, shareParams.cover)
            }

            Glide.with(context)
                .asBitmap()
                .load(shareParams.cover)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        bitmap: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The QR side is taken from the cover's pixel width, for example a 750 px
                        // wide cover gives 750 × 0.18666667 = 140 px.
                        val qrCodeSize = (bitmap.width * 0.18666667F).toInt()
                        // The QR code encodes h5ResUrl and is built only once the cover bitmap has
                        // loaded; if that load fails, no QR code is set.
                        val qrBitmap = QrCodeUtilEx.createQRCodeBitmap(
                            shareParams.h5ResUrl,
                            qrCodeSize,
                            qrCodeSize,
                            "UTF-8",
                            "H",
                            "0",
                            Color.BLACK,
                            Color.WHITE,
                            null,
                            0.2f
                        )
                        qrCodeView.setImageBitmap(qrBitmap)
                    }
                })
        }
    }

    /**
     * A bitmap passed here is replaced if the cover load in setDailyPostInfo finishes later.
     */
    fun setQrCodeBitmap(bitmap: Bitmap?) {
        qrCodeView.setImageBitmap(bitmap)
    }

    /**
     * Every "</body>" in the asset template gets the content inserted before it; if the template
     * has no such tag, it is loaded without the content.
     */
    private fun loadWebViewData(content: String) {
        var html = IOUtil.readAssetText("note.html", context.assets)
        if (html.contains("</body>")) {
            html = html.replace("</body>", "$content</body>")
        }
        subWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}
