/*
 * Hosts a pooled bridge web page for one link and turns share events from the event bus into share
 * dialogs. initView resolves the link from the arguments, then either loads the page or shows an
 * error state whose retry loads it once a connection exists. Loading attaches the web view and
 * builds a WebManager, which later back, resume and destroy calls are passed to. The two image
 * subscribers act only on events whose page URL equals this fragment's link; they fill the
 * WebManager's share data and show a dialog that is reused across events. shareUrl and cardName
 * are kept from earlier events for the base64 image dialog.
 */
package com.pelbefen.century.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.ImageReceiver
import com.pelbefen.century.model.MultiImageReceiver
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.SoftPost
import com.pelbefen.century.model.UrlReceiver
import com.pelbefen.century.utils.CookieUtilsKt
import com.pelbefen.century.utils.handleDynamicLink
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.service.WebPools
import com.pelbefen.century.webview.manager.WebManager
import com.pelbefen.century.widget.StatusFrameLayout
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicFragment : BaseFragment() {

    companion object {
        private const val KEY_LINK = "link"

        @JvmStatic
        fun newInstance(dynamicLink: String) = DynamicFragment().apply {
            val args = Bundle()
            args.putString(KEY_LINK, dynamicLink)
            arguments = args
        }
    }

    /**
     * Resolved link after handleDynamicLink; empty when no argument was given. It is both the page
     * that is loaded and the value image events must match.
     */
    private var link: String = ""

    /**
     * Taken from the shared pool on first access only, so loadWebView and resetWebView work on the
     * same instance.
     */
    private val webView: BridgeWebView by lazy {
        WebPools.getInstance().acquireWebView(activity)
    }

    private var mWebRoot: FrameLayout? = null
    private var mProgressbar: ImageView? = null
    private var mStatusLayout: StatusFrameLayout? = null

    /**
     * Null until loadWebView runs, so back, resume and destroy before a load fall through the safe
     * calls.
     */
    private var webManager: WebManager? = null


    /**
     * Kept in fields so repeated share events reuse one dialog rather than stacking new ones.
     */
    private var shareDialog: ShareDialog? = null

    private var multipleCardsShareDialog: MultipleCardsShareDialog? = null

    private var materialShareDialog: MaterialShareDialog? = null

    /**
     * Last URL from any UrlReceiver event, replaced by codeUrl when a remote image event arrives;
     * decodeBitmap passes it to the dialog.
     */
    private var shareUrl: String? = null
    /**
     * Title from a SoftPost event; decodeBitmap prefers it over the page's share title.
     */
    private var cardName: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        link = arguments?.getString(KEY_LINK) ?: ""
        link = link.handleDynamicLink()
        println("TAG     DynamicFragment  -->>  link :: $link")

        mWebRoot = viewHelper?.getView(R.id.web_root)
        mProgressbar = viewHelper?.getView(R.id.mProgressbar)
        mStatusLayout = viewHelper?.getView(R.id.status_layout)

        // With no connection the page is not loaded at all; the retry callback checks again and
        // loads only when online, otherwise the error state stays.
        if (!baseActivity?.hasInternet!!) {
            mStatusLayout?.visibility = View.VISIBLE
            mProgressbar?.visibility = View.GONE
            mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
            mStatusLayout?.setReTry({
                if (baseActivity?.hasInternet!!) {
                    mStatusLayout?.visibility = View.GONE
                    mProgressbar?.visibility = View.VISIBLE
                    loadWebView()
                }
            })
            return
        }
        loadWebView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_dynamic

    override fun isNeedRecycled(): Boolean = true

    override fun init(savedInstanceState: Bundle?) {
        // Without this registration none of the subscriber methods below receive events.
        register_bus()
    }

    override fun needLazyLoad(): Boolean = false

    private fun loadWebView() {
        webView.id = R.id.bridgeWebView
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Index 0 places the web view beneath the progress image and status layout, so those stay
        // drawn on top in the FrameLayout.
        mWebRoot?.addView(webView, 0, layoutParams)
        // Cookies for the link are synced before WebManager is built with that link and view.
        CookieUtilsKt.syncCookie(requireContext(), link)
        webManager = WebManager("", link, viewHelper!!, webView)
    }

    /**
     * Destroys the current web view, removes the root's first child, shows the progress image
     * again, then re-adds the view and builds a new WebManager, syncing cookies through
     * syncX5Cookie rather than syncCookie.
     */
    private fun resetWebView(position: Int) {
        webView.destroy()
        mWebRoot?.removeViewAt(0)

        mProgressbar?.visibility = View.VISIBLE

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        mWebRoot?.addView(webView, 0, layoutParams)
        CookieUtilsKt.syncX5Cookie(requireContext(), link)
        webManager = WebManager("", link, viewHelper!!, webView)
    }

    override fun onBackPressed(): Boolean {
        // The web manager gets the first chance at back; only when it returns false or is null
        // does the base class handle it.
        return when {
            webManager?.onBackPressed() == true -> true
            else -> super.onBackPressed()
        }
    }


    override fun onResume() {
        super.onResume()
        webManager?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webManager?.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(urlReceiver: UrlReceiver) {
        // Any URL event updates shareUrl, whatever page it came from.
        shareUrl = urlReceiver.url
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(imageReceiver: ImageReceiver) {
        // Ignored unless the event comes from this fragment's page and the is_live_H5 preference
        // is off.
        if (!TextUtils.isEmpty(imageReceiver.currentUrl) && imageReceiver.currentUrl == link
            && !AndroidKit.getBoolPreference("is_live_H5", false) // 直播浏览器页面不分享
        ) {
            val imageUrl = imageReceiver.image
            println("TAG   imageReceiver -->>  imageUrl -->> $imageUrl")
            if (!TextUtils.isEmpty(imageUrl) && imageUrl != null) {

                // A value containing "http" is taken as a remote image; anything else goes to
                // decodeBitmap.
                if (imageUrl.contains("http")) {
                    shareUrl = imageReceiver.codeUrl

                    // Sets the image and QR code URLs on the WebManager's share info; with no
                    // WebManager shareParam is null and nothing is set.
                    val shareParam = webManager?.shareInfo
                    shareParam?.h5ResUrl = imageUrl
                    imageReceiver.codeUrl.let {
                        // The right-hand side is evaluated only when shareParam is non-null, so a
                        // null codeUrl throws only in that case.
                        shareParam?.qrCodeUrl = it!!
                    }

                    AndroidKit.setPreference("pop_h5", 0)
                    // shareDialog is shared with decodeBitmap. Both paths rebuild it whenever it
                    // is not showing, so a new image replaces the one it was built with.
                    if (shareDialog == null || !shareDialog!!.isShow()) {
                        shareDialog = ShareDialog.newInstance(
                            shareParam,
                            null,
                            null,
                            null,
                            null,
                            null,
                            ShareDialog.ShareType.H5ShareCode.ordinal
                        )
                    }
                    // Shows only when not already visible, so an event that arrives while the
                    // dialog is open does not show it again.
                    if (!shareDialog!!.isShow()) {
                        shareDialog?.show(this)
                    }
                } else {
                    // Not a remote URL: treat it as base64 image data
                    decodeBitmap(imageUrl)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleMultiImageShare(imageReceiver: MultiImageReceiver) {
        // Same page and live-browser filter as the single-image handler.
        if (!TextUtils.isEmpty(imageReceiver.currentUrl) && imageReceiver.currentUrl == link
            && !AndroidKit.getBoolPreference("is_live_H5", false) // 直播浏览器页面不分享
        ) {
            val imageUrl = imageReceiver.imgList
            println("TAG   imageReceiver -->>  imageUrl -->> $imageUrl")
            if (!TextUtils.isEmpty(imageUrl) && imageUrl != null) {
                var shareParam = webManager?.shareInfo
                shareParam?.h5ResUrl = imageUrl
                imageReceiver.qrCodeUrl.let {
                    shareParam?.qrCodeUrl = it!!
                }

                AndroidKit.setPreference("pop_h5", 0)
                // newInstance runs only for the first event; later events still update shareParam
                // but do not build a new dialog.
                if (multipleCardsShareDialog == null) {
                    multipleCardsShareDialog = MultipleCardsShareDialog.newInstance(
                        shareParam,
                        ShareDialog.ShareType.H5ShareCode.ordinal
                    )
                }

                if (!multipleCardsShareDialog!!.isShow()) {
                    multipleCardsShareDialog?.show(this)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(softPost: SoftPost) {
        // An empty url builds no dialog, but titleName below is still read.
        if (!TextUtils.isEmpty(softPost.url)) {
            // Works id is the path segment after "writEditor/", cut at the first "&"
            val worksId = if (softPost.url!!.contains("writEditor/")) {
                val index = softPost.url!!.indexOf("writEditor/")
                val subStr = softPost.url!!.substring(index)
                if (subStr.contains("&")) {
                    // For example ".../writEditor/123&x=1" gives "writEditor/123&x=1", cut to
                    // "writEditor/123", then segment "123"; without "&", "writEditor/45/edit"
                    // gives "45".
                    subStr.split("&")[0].split("/")[1]
                } else {
                    subStr.split("/")[1]
                }
            } else {
                "0"
            }

            // Title and subtitle fall back to the page title. The works id keeps only its leading
            // digits: "123?a" gives 123, "abc" gives 0.
            val shareInfo = ShareInfo(
                softPost.title ?: webManager?.titles,
                softPost.subtitle ?: webManager?.titles,
                softPost.cover ?: "",
                "",
                0,
                0,
                worksId.takeWhile { it.isDigit() }.toIntOrNull() ?: 0,
                0,
                -1,
                0,
                "",
                softPost.url!!
            )
            // Created once; later SoftPost events reuse the dialog with the first share info.
            if (materialShareDialog == null) {
                materialShareDialog = MaterialShareDialog.newInstance(
                    shareInfo, MaterialShareDialog.ShareType.Soft.ordinal
                )
            }

            if (!materialShareDialog!!.isShow()) {
                materialShareDialog?.show(this)
            }
        }

        if (!TextUtils.isEmpty(softPost.titleName)) {
            // Kept for the next decodeBitmap call.
            cardName = softPost.titleName!!
        }
    }


    /**
     * Decodes base64 image data to a bitmap and shows it in the shared dialog with shareUrl,
     * cardName or the page title, subtitle and cover. Base64.decode throws on invalid input, and
     * decodeByteArray returns null for bytes that are not an image.
     */
    fun decodeBitmap(imageStr: String) {
        // Strip a data-URI prefix such as "data:image/png;base64,"
        val imageData = if (imageStr.contains(",")) {
            imageStr.substring(imageStr.indexOf(",") + 1)
        } else {
            imageStr
        }
        val bytes = Base64.decode(imageData, Base64.NO_WRAP)
        val mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val shareParam = webManager?.shareInfo

        // A dialog that is already showing keeps its old bitmap; the new one is used only when the
        // dialog is hidden or missing.
        if (shareDialog == null || !shareDialog!!.isShow()) {
            shareDialog = ShareDialog.newInstance(
                null,
                mBitmap,
                shareUrl,
                cardName ?: shareParam?.title,
                shareParam?.subTitle ?: "",
                shareParam?.cover ?: "",
                ShareDialog.ShareType.H5_Share.ordinal
            )
        }
        println("TAG   imageReceiver -->>  shareParam?.title -->> ${shareParam?.title}")
        println("TAG   imageReceiver -->>  shareParam?.subTitle -->> ${shareParam?.subTitle}")

        if (!shareDialog!!.isShow()) {
            shareDialog?.show(this)
        }
    }

}
