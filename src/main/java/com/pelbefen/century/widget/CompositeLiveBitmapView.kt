/*
 * Builds a live-share poster in one of two layouts: a fixed poster with cover, title, join count
 * and the logged-in user's avatar and name, or a custom poster that shows only the cover.
 * bindShareData picks the layout and fills it, and setQrCodeBitmap puts the same QR bitmap into
 * both layouts. For the custom layout, ImageTask downloads the cover off the main thread only to
 * learn its pixel size. Back on the main thread it resizes the cover view and its root to suit a
 * landscape or portrait image. The views are lateinit fields filled by initView, so both
 * constructors must run it before any other method touches them.
 */
package com.pelbefen.century.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.RetTypes

import java.net.HttpURLConnection
import java.net.URL

class CompositeLiveBitmapView : FrameLayout {
    private lateinit var view:View
    private lateinit var userLogo:ImageView
    private lateinit var coverImage:ImageView
    private lateinit var erCode:ImageView
    private lateinit var userName:TextView
    private lateinit var liveTitle:TextView
    private lateinit var joinCounts:TextView
    private lateinit var postRoot:RelativeLayout
    private lateinit var customRoot:FrameLayout
    private lateinit var customImage:ImageView
    private lateinit var customErCode:ImageView

    /**
     * Both constructors inflate the same layout and then look up the views. Without initView, any
     * later access to a lateinit field throws.
     */
    constructor(context: Context): super (context) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_composite_bitmap, this)
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?):super (context, attrs) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_live_composite_bitmap, this)
        initView()
    }

    private fun initView () {
        userLogo = view.findViewById(R.id.user_logo)
        coverImage = view.findViewById(R.id.live_cover_image)
        erCode = view.findViewById(R.id.er_code)
        userName = view.findViewById(R.id.user_name)
        liveTitle = view.findViewById(R.id.live_title)
        joinCounts = view.findViewById(R.id.join_count)
        postRoot = view.findViewById(R.id.fixed_poster_root)
        customRoot = view.findViewById(R.id.custom_post)
        customImage = view.findViewById(R.id.custom_bg)
        customErCode = view.findViewById(R.id.custom_er_code)
    }

    /**
     * A null shareParams leaves every view untouched. liveImageType 0 selects the fixed poster,
     * and any other value selects the custom poster.
     */
    fun bindShareData(shareParams: ShareInfo?, shareType: Int) {
        if (shareParams != null) {
            if (shareParams.liveImageType == 0) {
                postRoot.visibility = View.VISIBLE
                customRoot.visibility = View.GONE

                // The stored user_info string is JSON. An empty string skips the avatar and name,
                // so the layout's own values stay.
                val loginInfo = AndroidKit.getStringPreference("user_info", "")
                // leftNum is forced non-null, so a null count throws here. A count of zero or less
                // keeps whatever text the layout already has.
                if (shareParams.leftNum!! > 0) {
                    joinCounts.text = "已有${shareParams.leftNum}位加入学习"
                }
                liveTitle.text = shareParams.title
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    coverImage,
                    shareParams.cover,
                    R.drawable.ic_default_man
                )
                if (!TextUtils.isEmpty(loginInfo)) {
                    val loginModel = Gson().fromJson(loginInfo, RetTypes.User.LoginModel::class.java)
                    if (loginModel != null) {
                        ImageUtil.setCircleImage(
                            context,
                            null,
                            null,
                            userLogo,
                            loginModel.headImgUrl,
                            R.drawable.ic_default_man
                        )
                        userName.text = loginModel.nickName.toString()
                    }
                }
            } else {
                postRoot.visibility = View.GONE
                customRoot.visibility = View.VISIBLE
                ImageUtil.setImage(
                    context,
                    null,
                    null,
                    customImage,
                    shareParams.cover,
                    R.drawable.ic_default_man
                )

                // Runs asynchronously, so the custom image is resized only after the download
                // finishes, possibly after this method has returned.
                ImageTask().execute(shareParams.cover)
            }
        }
    }

    /**
     * The bitmap takes the drawable's intrinsic size. Drawables without one report -1, and
     * createBitmap then throws. A drawable that is not opaque gets ARGB_8888 to keep transparency,
     * and an opaque one gets the smaller RGB_565.
     */
    fun drawableToBitmap(drawable:Drawable):Bitmap {
        val width = drawable.intrinsicWidth
        val hight = drawable.intrinsicHeight
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(width, hight, config)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, hight)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Sets the QR image on both layouts so it appears whichever one bindShareData made visible.
     */
    fun setQrCodeBitmap(bitmap: Bitmap) {
        erCode.setImageBitmap(bitmap)
        customErCode.setImageBitmap(bitmap)
    }

    inner class ImageTask : AsyncTask<String, Int, IntArray?>() {
        /**
         * Any failure, such as a network error or an image that cannot be decoded, becomes null,
         * and onPostExecute then makes no change.
         */
        override fun doInBackground(vararg url:String): IntArray? {
            return try {
                getImageInfo(url[0])
            } catch (e: Exception) {
                null
            }
        }
        override fun onPostExecute(result:IntArray?) {
            if (result == null) return
            val w = result[0]
            val H = result[1]
            println("TAG    LIVE BITMAP     W===  $w")
            println("TAG    LIVE BITMAP     H===  $H")
            println("TAG    LIVE BITMAP     h*1f/w ===  ${H*1f/w}")
            val screen = this@CompositeLiveBitmapView.resources.getDimension(R.dimen.dp_252)
            // Landscape images get a height scaled to the dp_252 width. For example, if dp_252
            // resolves to 756 px, an 800×400 cover gives 756×0.5 = 378 px. Square or portrait
            // images get -1 (MATCH_PARENT).
            val customHeight = if (w>H) (screen*(H*1f/w)).toInt() else -1
            println("TAG    LIVE BITMAP     (screen*(h*1f/w)).toInt() ===  ${(screen*(H*1f/w)).toInt()}")
            val lp = customImage.layoutParams
            println("TAG    LIVE BITMAP     lp ===  $lp")
            lp.height = customHeight
            lp.width = -1
            println("TAG    LIVE BITMAP     customImage ===  $customImage")
            customImage.layoutParams = lp
            val lp1 = customRoot.layoutParams
            // For landscape the root wraps its content (-2), so it shrinks to the scaled image.
            // Otherwise it matches the parent (-1).
            lp1.height = if (w>H) -2 else -1
            lp1.width = -1
            customRoot.layoutParams = lp1
        }

        /**
         * Decodes the whole image only to read width and height, then recycles the bitmap at once.
         * If decodeStream yields null, reading its width throws, and doInBackground catches that.
         */
        fun getImageInfo(urls: String):IntArray {
            val url = URL(urls)
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.doInput = true
                conn.connect()
                val `is` = conn.inputStream
                try {
                    val image = BitmapFactory.decodeStream(`is`)
                    val size = intArrayOf(image.width, image.height)
                    image.recycle()
                    return size
                } finally {
                    // The stream is closed and the connection released even when decoding throws.
                    `is`.close()
                }
            } finally {
                conn.disconnect()
            }
        }
    }
}
