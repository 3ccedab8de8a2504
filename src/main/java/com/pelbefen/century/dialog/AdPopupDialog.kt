/*
 * Shows an advertising image whose source and redirect address are read from the fragment
 * arguments, and routes a tap on the image to an in-app screen chosen from that address.
 * newInstance packs the cover and address into the arguments bundle. initView reads them back,
 * sizes the image from the screen width, loads the cover and wires the close and image clicks. The
 * address is matched by substring against known route names, and its slash-separated segments
 * supply ids. Anything that matches no route opens in WebActivity.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelbefen.century.R
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.utils.DeviceUtil

class AdPopupDialog : BaseDialog() {

    companion object {
        const val KEY_COVER = "cover"
        const val KEY_URL = "redirectUrl"

        /**
         * Both values go into arguments rather than constructor parameters, so they come back from
         * the same bundle when the fragment is recreated; either may be null.
         */
        fun newInstance(cover: String?, redirectUrl: String?): AdPopupDialog {
            val dialog = AdPopupDialog()
            val bundle = Bundle()
            bundle.putString(KEY_COVER, cover)
            bundle.putString(KEY_URL, redirectUrl)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Both fields are filled only in initView and stay null when the arguments lack them.
     */
    private var mCover: String? = null
    private var mUrl: String? = null
    private lateinit var adImage: ImageView

    override fun getLayoutId(): Int = R.layout.dialog_ad_popup

    override fun getDialogTag(): String = AdPopupDialog::class.java.name

    override fun initView() {
        mCover = arguments?.getString(KEY_COVER)
        mUrl = arguments?.getString(KEY_URL)
        adImage = mHelper.getView(R.id.ad_image)

        // For a screen 1080 px wide, the image becomes 864 px wide and 1186 px tall, because toInt
        // truncates 1186.56.
        val width = DeviceUtil.getScreenWidth(context)
        adImage.layoutParams = (adImage.layoutParams as LinearLayout.LayoutParams).apply {
            this.width = (width * 0.8f).toInt()
            this.height = (width * 1.0986666666666667).toInt()
        }
        // Without a cover, no image is loaded, but a tap still routes through mUrl.
        if (mCover != null){
            ImageUtil.setImage(context, null, null, adImage, mCover, R.drawable.ic_default_audio)
        }
        mHelper.setClick(R.id.ad_close) { dismiss() }
        mHelper.setClick(R.id.ad_image){
            // A null redirect address makes a tap on the image do nothing.
            mUrl?.let { it ->
                val url = if (it.contains("http")) {
                    it.replace(Urls.BASE_URL_H5_NO_SLASH, "").trim()
                } else {
                    it.trim()
                }
                activity?.let {activity ->
                    when{
                        url.contains("coursePlay") ->{ // 视频
                            val split = url.split("/")
                            VideoPlayDetailActivity.open(activity, split[2], split[3].toInt())
                        }
                        url.contains("CaseBaseDetail") ->{ // 案件
                            val split = url.split("/")
                            VideoPlayDetailActivity.open(activity, split[2], 0)
                        }
                        url.contains("storyDetail") ->{ // 故事
                            val split = url.split("/")
                            // A missing or non-numeric id falls back to opening the detail screen
                            // with 0.
                            if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
                                AudioPlayDetailActivity.open(activity, split[2].toInt())
                            }else{
                                AudioPlayDetailActivity.open(activity, 0)
                            }
                        }
                        url.contains("lookOnlineDetail") ->{
                            val split = url.split("/")
                            VideoPlayDetailActivity.open(activity, split[2], 0)
                        }
                        url.contains("previewPlay") ->{
                            // The query string is cut off first so pathSegments[3] holds only the path
                            // segment.
                            val split = url.split("?")
                            val pathSegments = split[0].split("/")
                            VideoPlayDetailActivity.open(activity, pathSegments[2], pathSegments[3].toInt())
                        }
                        url.contains("newDetails") ->{ // 新闻
                            val split = url.split("/")
                            if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
                                AudioPlayDetailActivity.open(activity, split[2].toInt())
                            }else{
                                AudioPlayDetailActivity.open(activity, 0)
                            }
                        }
                        url.contains("withRunningDetail") ->{
                            val split = url.split("/")
                            VideoPlayDetailActivity.open(activity, split[2], 0)
                        }
                        url.contains("liveInfo") ->{ // 直播
                            // Every all-digit segment overwrites liveId, so the last one is used;
                            // for /liveInfo/5/77 that is 77.
                            var liveId = ""
                            url.split("/").forEach {
                                if (!TextUtils.isEmpty(it) && TextUtils.isDigitsOnly(it)){
                                    println("TAG  HomeBannerView   s -->>> $it")
                                    liveId = it
                                }
                            }
                            if (liveId.isNotEmpty()) {
                                LiveDetailActivity.openLiveDetail(activity, liveId.toInt())
                            } else {
                                // This passes the original untrimmed address, not the stripped
                                // url.
                                WebActivity.open(activity, it)
                            }
                        }
                        else ->{
                            // Addresses matching no route name are opened as a web page, again
                            // using the original address.
                            WebActivity.open(activity, it)
                        }
                    }

                }
            }
        }
    }
}
