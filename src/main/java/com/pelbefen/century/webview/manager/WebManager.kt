/*
 * Hosts an H5 page inside a bridge-enabled X5 WebView and turns some of the page's navigations and
 * bridge calls into native screens, payments and app events. The constructor wires everything up:
 * toolbar title, chrome client, URL-override callbacks, image long-press, the initial load and the
 * named bridge handlers. A URL goes first through handleH5WxPayIntercept on override, which deals
 * with the WeChat pay hops and a few detail links. After the page finishes it goes through the
 * onPageFinished checks and then handleIntercept, which parses ids and prices out of the path and
 * opens player or PayActivity screens. The pay flags, isRedirect, needTransfer and hasLoaded carry
 * state between these callbacks. Shared preferences and the event bus pass results to other
 * screens.
 */
package com.pelbefen.century.webview.manager

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.H5PayTransparentActivity
import com.pelbefen.century.activity.MainActivity
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.activity.SingleVideoPlayActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.activity.WebVideoActivity
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.AppState
import com.pelbefen.century.helper.FunctorHelper
import com.pelbefen.century.helper.ViewHelper
import com.pelbefen.century.model.ImageReceiver
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.LivePayReceive
import com.pelbefen.century.model.LocationMainPosition
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.model.PhoneCallModel
import com.pelbefen.century.model.RetrainingInfoReceive
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.model.ShareModel
import com.pelbefen.century.model.SpecBackUpdate
import com.pelbefen.century.model.SpecifyPositionModel
import com.pelbefen.century.model.Tags
import com.pelbefen.century.model.TypeParam
import com.pelbefen.century.model.WithRunReceiver
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.CookieUtilsKt.syncX5Cookie
import com.pelbefen.century.webview.BridgeHandler
import com.pelbefen.century.webview.BridgeWebView
import com.pelbefen.century.webview.CallBackFunction
import com.pelbefen.century.webview.webService.WebServiceManager
import com.pelbefen.century.webview.webService.model.IWebFun
import com.pelbefen.century.widget.ToolBarEx
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

import retrofit2.Call

/**
 * The url passed in is the page this manager was opened for; later checks compare every finished
 * or overriding URL against it. mHelper must already hold the progress, loading_logo and toolbar
 * views, and the WebView's context must be a BaseActivity for activity() and the cast in
 * onBackPressed to work.
 */
class WebManager(title: String? = "", var url: String, val mHelper: ViewHelper, val mWebView: BridgeWebView) :
    IWebFun {

    /**
     * Both images are looked up once in init; onPageStarted makes the loading logo visible on
     * every page start.
     */
    internal val mProgressBar: ImageView
    internal val mLoadingLogo: ImageView
    private var mCallShake: Call<String>? = null
    private var mCallThief: Call<String>? = null
    /**
     * A third of the screen height, used by the layout listener as the minimum jump in the content
     * bottom that counts as the soft keyboard opening or closing.
     */
    private val mKeyHeight: Int
    private var mWebServiceManager: WebServiceManager? = null
    private var mPhone: String? = null
    /**
     * Set by setCallBack and answered at most once by loginCallBack, which clears it after
     * replying.
     */
    private var mCallBack: CallBackFunction? = null
    private var mProcess: ProgressDialog? = null
    private var mShareModel: ShareModel? = null
    private var mSoftInputVisible: Boolean = false
    /**
     * Set only on the first setContext call; every finish() and startActivity in the handlers goes
     * through it and does nothing if it was never set or the activity is gone.
     */
    internal var weakReference: WeakReference<Activity>? = null

    private var popLinkHasLoad = false
    /**
     * While true, onPageFinished skips handleIntercept, so pages reached during a pay hop are not
     * treated as navigations to intercept.
     */
    private var isRedirect: Boolean = false


    /**
     * Guards handleIntercept so that it reloads an unmatched URL into the same WebView only once;
     * setHasLoad lets the host reset it.
     */
    private var hasLoaded = false

    /**
     * Flipped on the first stockSign page seen from a theStudyClub page, so only that first visit
     * is sent back.
     */
    private var hasLoadVip = false

    /**
     * Set to -1 in init, and only this class can write it.
     */
    var wxPayType: Int = -1
        private set

    private var isWxPaycallback = false

    private var isTenPay = false

    private var interceptTransfer: Boolean = false

    /**
     * The four pay flags below are set by handleH5WxPayIntercept for each stage of a WeChat H5
     * payment, and onPageFinished clears them only after all four have been set.
     */
    private var isH5WeiXinPay = false

    /**
     * Set when a detail page is opened from a URL containing "search"; initTitle reads it once to
     * hide the toolbar, then resets it.
     */
    private var fromH5PopNative = false
    private var isWXScheme = false


    var shareInfo: ShareInfo? = null
        internal set

    /**
     * Set by handleIntercept when a page with one of the portal.example paths is seen; the next
     * override load then reloads the URL directly and clears it.
     */
    private var needTransfer = false

    /**
     * Host callbacks for file picking and image saving; this class itself only calls
     * savePostToAlum from the long-press listener.
     */
    var showFileChooser: onShowFileChooser? = null

    var titles: String? = null


    companion object {

        const val FULL_SCREEN_SETTING = 3846
    }

    /**
     * Views and the keyboard threshold are resolved before any listener is installed, because the
     * listeners read them. The load via mHelper.setWebView happens after the chrome client and
     * override callbacks are in place.
     */
    init {
        mProgressBar = mHelper.getView(R.id.progress) as ImageView
        mLoadingLogo = mHelper.getView(R.id.loading_logo) as ImageView
        mKeyHeight = DeviceUtil.getScreenHeight(context()) / 3

        this.wxPayType = -1
        val start = System.currentTimeMillis()

        // Paired with the unregister in onDestroy; handleError is the only @Subscribe method in
        // this class.
        EventBusUtil.register(this)

        if (!TextUtils.isEmpty(title)) {
            initTitle(title)
        }

        configWebClient()
        configOverrideUrlLoad()
        configWebViewLongClick()
        mHelper.setWebView(mWebView, url)
        registerBridgeHandlers()
        configWebServiceManager()

        val now = System.currentTimeMillis()
        println("TAG  WebManager -->>>  time --->>>  " + (now - start))
    }


    /**
     * On a long press over an image or an image link, passes the image URL to the host's
     * savePostToAlum and consumes the press. Any other hit type returns false so the WebView
     * handles the press as usual.
     */
    private fun configWebViewLongClick() {
        mWebView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                // 如果是图片类型或者是带有图片链接的类型
                val hitTestResult = mWebView.hitTestResult
                if (hitTestResult.type == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
                ) {
                    // 保存图片到相册
                    val picUrl = hitTestResult.extra
                    showFileChooser?.savePostToAlum(picUrl)
                    return true
                }
                return false
            }
        })
    }

    /**
     * Keeps the first activity only; later calls with another activity are ignored while the
     * reference is set.
     */
    fun setContext(context: Activity) {
        if (weakReference == null) {
            weakReference = WeakReference(context)
        }
    }

    private fun configWebClient() {
        mWebView.setWebChromeClient(WebManagerChromeClient(this))
    }

    /**
     * Lets the host reset the one-shot reload guard used in handleIntercept's fallback branch.
     */
    fun setHasLoad(loaded: Boolean) {
        hasLoaded = loaded
        println("TAG   setHasLoad -->>> $hasLoaded")
    }

    /**
     * Installs the three page callbacks. Override decisions go to handleH5WxPayIntercept, and
     * finished pages go through a chain of URL checks that can close the host activity, switch the
     * main tab or end in handleIntercept.
     */
    private fun configOverrideUrlLoad() {

        mWebView.setOnShouldOverrideUrlLoading(object : BridgeWebView.OnShouldOverrideUrlLoading {


            override fun onPageStarted(view: WebView?, newUrl: String?, favicon: Bitmap?) {
                println("TAG  WebManager  onPageStarted -> url ->> $newUrl")

                mLoadingLogo.visibility = View.VISIBLE
            }

            // The Boolean returned by handleH5WxPayIntercept is passed straight back to the bridge
            // view.
            override fun onShouldOverrideUrlLoading(view: WebView?, newUrl: String): Boolean {
                println("TAG  WebManager onShouldOverrideUrlLoading -> newUrl ->> $newUrl")
                return handleH5WxPayIntercept(newUrl, view)
            }

            // Runs its checks only when no pay hop is in progress and the finished URL differs
            // from the opening url. Each matching branch finishes the host activity and returns
            // before handleIntercept is reached.
            override fun onPageFinished(view: WebView?, newUrl: String?) {
                if (!isRedirect && url != newUrl) {
                    // Login pages, URLs without "http", error pages and the bare H5 base URL all
                    // close the host activity instead of being shown. The !! assumes a non-null
                    // URL here.
                    if (newUrl!!.contains("UserLogin") ||
                        !newUrl.contains("http") ||
                        newUrl.contains("error") ||
                        newUrl == Urls.BASE_URL_H5
                    ) {
                        //非跳转页面，内部调转
                        if (weakReference != null) {
                            (weakReference?.get() as BaseActivity).finish()
                        }
                        return
                    }
                    // Going back to the "me" index closes this screen and asks the main screen to
                    // show tab 3.
                    if (newUrl.contains("index-me")) {
                        if (weakReference != null) {
                            (weakReference?.get() as BaseActivity).finish()
                            EventBusUtil.post(
                                LocationMainPosition(3)
                            )
                        }
                        return
                    }
                    // Only an index-home URL reached from a CardStock, graduationGift or
                    // theStudyClub page sends the user to main tab 0; an index-home reached from
                    // other pages falls through to handleIntercept.
                    if (newUrl.contains("index-home") && (url.contains("CardStock") || url.contains(
                            "graduationGift"
                        ) || url.contains(
                            "theStudyClub"
                        ))
                    ) {
                        //回到大会员或者优惠信息，返回首页
                        if (weakReference != null) {
                            (weakReference?.get() as BaseActivity).finish()
                            EventBusUtil.post(
                                LocationMainPosition(0)
                            )
                        }
                        return
                    }
                    // On the study club page the saved jump_position tab is pushed to the page
                    // before the generic intercept runs; with no saved value it is 0.
                    if (newUrl.contains("theStudyClub")) {
                        val position = AndroidKit.getIntPreference("jump_position", 0)
                        jumpStudyClubByPos(position)

                    }
                    println("TAG  WebManager  onPageFinished -> url ->>>>> $url")
                    println("TAG  WebManager  onPageFinished -> newUrl ->>>>>> $newUrl")
                    // The !! assumes the WebView passed to the callback is non-null.
                    handleIntercept(view!!, newUrl)
                } else {
                    println("TAG  WebManager   onPageFinished   <<<--   不拦截  -->>>")

                    // During a pay hop a finished tenpay page closes the host activity.
                    if (newUrl!!.contains("wx.tenpay.com")) {
                        weakReference?.get()?.finish()
                    }
                }
                // 重置支付跳转标记
                if (isH5WeiXinPay && isWXScheme && isWxPaycallback && isTenPay) {
                    isTenPay = false
                    isWXScheme = false
                    isWxPaycallback = false
                    isH5WeiXinPay = false
                    isRedirect = false
                } else {
                    isRedirect = isH5WeiXinPay || isTenPay || isWXScheme || isWxPaycallback
                }
            }


        })
        println("TAG  WebManager ->  configOverrideUrlLoad ->   mWebView ->> $mWebView ")
    }

    /**
     * Checks run in this order and the first matching pay or detail branch returns. The two reload
     * checks at the top do not return, so a URL can be reloaded and still match a later branch.
     * Every path returns true.
     */
    private fun handleH5WxPayIntercept(
        newUrl: String,
        view: WebView?
    ): Boolean {

        // Reloads the URL directly when the notice_url preference is on or when handleIntercept
        // asked for a transfer. It marks a redirect so onPageFinished skips interception, and
        // clears the one-shot needTransfer.
        if (AndroidKit.getBoolPreference("notice_url", false) || needTransfer) {
            isRedirect = true
            val header = hashMapOf<String, String>()
            view?.loadUrl(newUrl)
            needTransfer = false

        }

        println("TAG  WebManager  handleH5WxPayIntercept  -> url ->>>>> $newUrl")

        // URLs with any of the three portal.example query paths set the transfer_url preference
        // and are loaded directly.
        if (newUrl.contains("portal.example/?") || newUrl.contains("portal.example/cust/?") || newUrl.contains(
                "portal.example/mini/?"
            )
        ) {
            AndroidKit.setPreference("transfer_url", true)
            view?.loadUrl(newUrl)
        }

        // Opens the transparent pay screen with the full URL, but only if setContext has run; the
        // URL is reported as handled either way.
        if (newUrl.contains("h5WeiXinPay")) {

            if (weakReference != null) {
                H5PayTransparentActivity.open(
                    view!!.context,
                    newUrl
                )

                this.isH5WeiXinPay = true
                this.isRedirect = true
            }

            return true

        }

        if (newUrl.startsWith("weixin://")) {
            var h5Url = newUrl

            // Decodes only when an encoded "=" (%3D) is present, so an already plain link is
            // passed on unchanged.
            if (newUrl.contains("%3D")) {
                h5Url = URLDecoder.decode(newUrl, "UTF-8")
            }

            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(h5Url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            view!!.context.startActivity(intent)

            // onResume reads this preference on the way back and posts the H5 WeChat pay callback
            // event.
            AndroidKit.setPreference("back_from_wx", true)
            isWXScheme = true
            this.isRedirect = isWXScheme
            return true
        }


        // A wxpaycallback URL counts only when its host starts with c.portal.example; a null host
        // fails the check.
        if (newUrl.contains("wxpaycallback") && Uri.parse(newUrl).host?.startsWith("c.portal.example") == true) {
            isRedirect = true
            isWxPaycallback = true
            return true
        }

        if (newUrl.contains("wx.tenpay.com")) {
            isRedirect = true
            isTenPay = true
            return true
        }

        // Takes the segment after "newDetails/" as the id. For ".../newDetails/42" the split gives
        // ["newDetails","42"] and id 42; a non-numeric segment throws here. The view is then sent
        // back off the link.
        if (newUrl.contains("newDetails")) {
            val start = newUrl.indexOf("newDetails")
            val end = newUrl.length
            val substring = newUrl.substring(start, end)
            val split = substring.split("/")
            AudioPlayDetailActivity.open(
                view!!.context, split[1].toInt(), true
            )

            view.goBack()
            return true
        }
        // Same as above, but a non-numeric id becomes 0 instead of throwing.
        if (newUrl.contains("storyDetail")) {
            val start = newUrl.indexOf("storyDetail")
            val end = newUrl.length
            val substring = newUrl.substring(start, end)
            val split = substring.split("/")
            AudioPlayDetailActivity.open(
                view!!.context, split[1].toIntOrNull() ?: 0, true
            )

            view.goBack()
            return true
        }

        return true

    }

    /**
     * Matches the finished URL against each marker in turn; the first match wins. Player and
     * category branches open a native screen and then fall through to the goBack at the end, while
     * the pay branches go back and return on their own. Login is required for the pay branches.
     */
    fun handleIntercept(webView: WebView, newUrl: String) {
        var buyType = 0
        var orderType = 0
        var type = 0
        var nums = 0
        var spend = 0.0
        var resourceId = 0

        // A value of 0 means the user is not logged in through WeChat (wx_login_state) or has no
        // bound phone (register_state); both default to 0 when unset.
        val state = AndroidKit.getIntPreference("register_state", 0)
        val wxState = AndroidKit.getIntPreference("wx_login_state", 0)



        // For ".../coursePlay/123/4", subUrl is "coursePlay/123/4", id is "123/4" and the player
        // opens resource "123" at 4. A path with only one segment after coursePlay would fail on
        // split[1].
        if (newUrl.contains("coursePlay")) {
            if (url.contains("search")) {
                fromH5PopNative = true
            }
            val start = newUrl.indexOf("coursePlay")
            val end = newUrl.length
            val subUrl = newUrl.substring(start, end)
            if (subUrl.contains("/")) {
                val index: Int = subUrl.indexOf('/')
                val id = subUrl.substring(index + 1)
                val split = id.split("/")
                //视频
                VideoPlayDetailActivity.open(
                    webView.context,
                    split[0],
                    split[1].toInt(),
                    fromH5 = true
                )
            }
        } else if (newUrl.contains("lookOnlineDetail")) {
            if (url.contains("search")) {
                fromH5PopNative = true
            }
            val start = newUrl.indexOf("lookOnlineDetail")
            val end = newUrl.length
            val subUrl = newUrl.substring(start, end)
            val split = subUrl.split("/")
            //视频课程
            VideoPlayDetailActivity.open(
                webView.context,
                split[1],
                0,
                fromH5 = true
            )

        } else if (newUrl.contains("storyDetail")) {
            if (url.contains("search")) {
                fromH5PopNative = true
            }
            val start = newUrl.indexOf("storyDetail")
            val end = newUrl.length
            val substring = newUrl.substring(start, end)
            val split = substring.split("/")
            AudioPlayDetailActivity.open(
                webView.context,
                split[1].toIntOrNull() ?: 0,
                true
            )
            // When the opening page was a popupD page, the WebView steps back, the popup URL is
            // saved as pop_url, and the host activity closes.
            if (url.contains("popupD")) {
                if (webView.canGoBack()) {
                    webView.goBack()
                }

                AndroidKit.setPreference("pop_url", url)

                this.weakReference?.get()?.finish()


            }
        } else if (newUrl.contains("newDetails")) {
            if (url.contains("search")) {
                fromH5PopNative = true
            }
            val start = newUrl.indexOf("newDetails")
            val end = newUrl.length
            val substring = newUrl.substring(start, end)
            val split = substring.split("/")
            AudioPlayDetailActivity.open(
                webView.context,
                split[1].toInt(),
                true
            )
            if (url.contains("popupD")) {
                if (webView.canGoBack()) {
                    webView.goBack()
                }
                AndroidKit.setPreference(
                    "pop_url", url
                )
                this.weakReference?.get()?.finish()
            }

        } else if (newUrl.contains("CaseBaseDetail")) {
            if (url.contains("search")) {
                fromH5PopNative = true
            }
            // The detail opens resource split[1] at position 0; the same shape is used by
            // lookOnlineDetail and withRunningDetail.
            val start = newUrl.indexOf("CaseBaseDetail")
            val end = newUrl.length
            val substring = newUrl.substring(start, end)
            val split = substring.split("/")
            VideoPlayDetailActivity.open(
                webView.context,
                split[1],
                0,
                fromH5 = true
            )
        } else if (newUrl.contains("withRunningDetail")) {
            if (url.contains("search")) {
                fromH5PopNative = true
            }
            val start = newUrl.indexOf("withRunningDetail")
            val end = newUrl.length
            val subUrl = newUrl.substring(start, end)
            val split = subUrl.split("/")
            //视频
            VideoPlayDetailActivity.open(
                webView.context,
                split[1],
                0,
                fromH5 = true
            )
        } else if (newUrl.contains("previewPlay")) {
            if (url.contains("search")) {
                fromH5PopNative = true
            }

            val start = newUrl.indexOf("previewPlay")
            val end = newUrl.length
            var subUrl = newUrl.substring(start, end)

            // The query is dropped first, so ".../previewPlay/12/3?x=1" gives ids "12" and 3.
            if (subUrl.contains("?")) {
                subUrl = subUrl.split("?")[0]
            }
            if (subUrl.contains("/")) {
                val index: Int = subUrl.indexOf('/')
                val id = subUrl.substring(index + 1)
                val split = id.split("/")
                //视频
                VideoPlayDetailActivity.open(
                    webView.context,
                    split[0],
                    split[1].toInt(),
                    fromH5 = true
                )
            }
        } else if (newUrl.contains("news") && newUrl.endsWith("news")) {
            // The endsWith check also covers the contains check, so only URLs ending in "news"
            // open the recommended categories.
            AllCategoriesActivity.openToType(
                webView.context, "categories_vision_today", AllCategoriesActivity.LABEL_RECOMMEND, true
            )
        } else {
            println("TAG  WebManager   handleIntercept else partion 111111111111111111  -->>>  <<<<---")
            // This cast needs a live BaseActivity once setContext has run. A null baseActivity
            // sends the fallback below down its WebActivity path.
            var baseActivity: BaseActivity? = null
            if (weakReference != null) {
                baseActivity = weakReference?.get() as BaseActivity
            }
            val h5Url = newUrl.trim()
            if (newUrl.contains("AdmireWeiXinPay")) {
                // Pay links first require WeChat login, then a bound phone; a toast asks for a
                // phone number and the phone login screen opens.
                if (wxState == 0) {
                    AccountActivity.open(webView.context)
                    return

                } else if (state == 0) {
                    ToastEx.show("请绑定手机号！！！")
                    AccountActivity.openToType(webView.context, "account_login_phone")
                    return
                }


                // Skips "AdmireWeiXinPay" (15 characters) and the one separator after it. For
                // ".../AdmireWeiXinPay/12/9.9?type=1", resultParams is "12/9.9?type=1", params is
                // ["12/9.9","type=1"] and needParams is ["12","9.9"], so resource 12 costs 9.9.
                val resultParams =
                    newUrl.substring(newUrl.indexOf("AdmireWeiXinPay") + 16, newUrl.length)
                val params = resultParams.split("?")

                val needParams = params[0].split("/")

                // The granadaSign order reads its orderId query value and passes it in
                // OrderParam's sixth position. OrderParam takes its values by position here, so
                // the argument order must follow its constructor.
                if (newUrl.contains("granadaSign")) {
                    println("TAG  needText++++++  $resultParams")
                    orderType = OrderType.ORDER_TYPE_GRANADA_SIGN.ordinal
                    resourceId = needParams[0].toInt()
                    var course_live_id = 0

                    spend = needParams[1].toDouble()
                    // This loop, like the other query loops, assumes a query part exists after "?"
                    // and that each matched pair has a value after "="; it stops at the first
                    // parameter whose text contains the key.
                    val partParams = params[1].split("&")
                    for (param in partParams) {
                        if (param.contains("orderId")) {
                            course_live_id = param.split("=")[1].toInt()
                            break
                        }
                    }

                    val param = OrderParam(
                        resourceId, 0, spend, 1, 0, course_live_id, 1, 0, resourceId, orderType
                    )
                    PayActivity.open(webView.context, param)
                    webView.goBack()
                } else {
                    resourceId = needParams[0].toInt()
                    spend = needParams[1].toDouble()
                    println("TAG WebManager  needText++++++  $resultParams")
                    var course_live_id = 0
                    var msgFormId = 0
                    // The first parameter containing "type" chooses the order type: 1 means
                    // ORDER_TYPE_VIP and any other value means ORDER_TYPE_VIP_GROUP.
                    if (newUrl.contains("vip")) {
                        val partParams = params[1].split("&")
                        for (param in partParams) {
                            if (param.contains("type")) {
                                buyType = param.split("=")[1].toInt()
                                if (buyType == 1) {
                                    orderType =
                                        OrderType.ORDER_TYPE_VIP.ordinal
                                } else {
                                    orderType =
                                        OrderType.ORDER_TYPE_VIP_GROUP.ordinal
                                }
                                break
                            }
                        }

                        type = 1

                    } else if (newUrl.contains("sendFriend")) {
                        // This loop has no break, so each num and goodsType pair read overwrites
                        // the last. goodsType 1 maps to type 1, 2 maps to type 3, and other values
                        // leave type 0.
                        val partParams = params[1].split("&")
                        for (param in partParams) {
                            if (param.contains("num")) {
                                nums = param.split("=")[1].toInt()
                            }
                            if (param.contains("goodsType")) {
                                val goodsType = param.split("=")[1].toInt()
                                if (goodsType == 1) {
                                    type = 1
                                } else if (goodsType == 2) {
                                    type = 3
                                }
                            }
                        }
                        buyType = 3
                        orderType = OrderType.ORDER_TYPE_SEND_FRIEND.ordinal
                    } else if (newUrl.contains("granada&")) {
                        val partParams = params[1].split("&")
                        for (param in partParams) {
                            if (param.contains("msgFormId")) {
                                msgFormId = param.split("=")[1].toInt()
                                break
                            }
                        }
                        type = 1
                        buyType = 1
                        orderType = OrderType.ORDER_TYPE_VIP_GRANADA.ordinal
                    } else if (newUrl.contains("buyLive")) {
                        // The live channel id is used as both the resource id and the course/live
                        // id.
                        val partParams = params[1].split("&")
                        var channelId = 0
                        for (param in partParams) {
                            if (param.contains("channelId")) {
                                channelId = param.split("=")[1].toInt()
                                break
                            }
                        }
                        course_live_id = channelId
                        resourceId = channelId
                        type = 5
                        buyType = 1
                        orderType = OrderType.ORDER_TYPE_LIVE_BUY.ordinal
                    } else if (newUrl.contains("liveClass")) {
                        val partParams = params[1].split("&")
                        for (param in partParams) {
                            if (param.contains("channelId")) {
                                course_live_id = param.split("=")[1].toInt()
                                break
                            }
                        }
                        type = 3
                        buyType = 1
                        orderType = OrderType.ORDER_TYPE_LIVE_CLASS.ordinal
                    } else if (newUrl.contains("liveAddmire")) {
                        // The reward order takes its live id from the first path segment, which is
                        // also the resource id.
                        course_live_id = needParams[0].toInt()
                        type = 5
                        buyType = 4
                        orderType = OrderType.ORDER_TYPE_REWARD_LIVE_ADMIRE.ordinal
                    }
                    // Every non-granadaSign pay link ends here. Values a branch did not set keep
                    // their defaults of 0 or 0.0, and a link that matches none of the markers is
                    // submitted with the resource order type ordinal 0 from the initial value.
                    val param = OrderParam(
                        resourceId, type, spend, buyType, nums, msgFormId, 0, course_live_id, 0, orderType
                    )
                    PayActivity.open(webView.context, param)
                    webView.goBack()
                }
                return

            } else if (newUrl.contains("codePay")) {
                if (wxState == 0) {
                    AccountActivity.open(webView.context)
                    return
                } else if (state == 0) {
                    ToastEx.show("请绑定手机号！！！")
                    AccountActivity.openToType(webView.context, "account_login_phone")
                    return
                }

                // Skips "codePay" and one separator. For ".../codePay/55?from=7", params is
                // ["55","from=7"], so the target is 55 and the source is 7.
                val resultParams =
                    newUrl.substring(newUrl.indexOf("codePay") + 8, newUrl.length)
                println("TAG WebManager  needText++++++  $resultParams")
                val params = resultParams.split("?")
                // Only the first query pair is read; its key is ignored.
                val partParams = params[1].split("=")
                //id
                val referralTarget = params[0].toInt()
                val referralSource = partParams[1].toInt()

                buyType = 8
                nums = 1
                orderType = OrderType.ORDER_TYPE_AFFILIATE.ordinal

                val param = OrderParam(
                    referralTarget, buyType, 0.0, nums, 0, referralSource, 0, 0, 0, orderType
                )
                PayActivity.open(webView.context, param)
                webView.goBack()
                return

            } else if (newUrl.contains("weiXinPay")) {

                if (wxState == 0) {
                    AccountActivity.open(webView.context)
                    return
                } else if (state == 0) {
                    ToastEx.show("请绑定手机号！！！")
                    AccountActivity.openToType(webView.context, "account_login_phone")
                    return
                }
                // Skips "weiXinPay" and one separator. Because contains is case-sensitive,
                // AdmireWeiXinPay links do not match here, and they are checked earlier anyway.
                val resultParams =
                    newUrl.substring(newUrl.indexOf("weiXinPay") + 10, newUrl.length)
                var undoType = 0
                var course_live_id = 0
                // Without a query the remainder is just the id: ".../weiXinPay/88" gives a free
                // resource order for 88.
                if (!resultParams.contains("?")) {
                    resourceId = resultParams.toInt()
                    orderType = OrderType.ORDER_TYPE_RESOURCE.ordinal
                    spend = 0.0
                    type = 3
                    buyType = 1
                } else {
                    val params = resultParams.split("?")
                    resourceId = params[0].toInt()

                    val partParams = params[1].split("&")
                    // Marketing values are taken from the query without a break, so a later
                    // matching key overwrites an earlier one. Type 0 is a flash sale, 1 is
                    // join-group, and anything else is a set meal.
                    for (param in partParams) {
                        if (param.contains("marketingId")) {
                            course_live_id = param.split("=")[1].toInt()
                        }
                        if (param.contains("totalMoney")) {
                            spend = param.split("=")[1].toDouble()
                        }
                        if (param.contains("type")) {
                            val marketingType = param.split("=")[1].toInt()
                            when (marketingType) {
                                0 -> orderType = OrderType.ORDER_TYPE_MARKETING_FLASH_SALE.ordinal
                                1 -> orderType = OrderType.ORDER_TYPE_MARKETING_JOIN_GROUP.ordinal
                                else -> orderType = OrderType.ORDER_TYPE_MARKETING_SET_MEAL.ordinal
                            }
                        }
                    }
                    type = 0
                    buyType = 3
                    undoType = 1
                }
                val param = OrderParam(
                    resourceId, type, spend, buyType, 0, 0, undoType, 0, course_live_id, orderType
                )
                PayActivity.open(webView.context, param)
                webView.goBack()
                return
            } else if (newUrl.contains("live?")) {

                // Live pages open in the video web screen with the trimmed URL, then the WebView
                // goes back at the end.
                WebVideoActivity.open(webView.context, h5Url)
            } else if (newUrl.contains("student") && wxState == 0) {
                AccountActivity.open(webView.context)
            } else {
                println("TAG  WebManager   handleIntercept else partion2222222222   -->>>  <<<<---")
                // Records whether the last unmatched URL was a VIP member course page; every
                // unmatched URL overwrites the flag.
                if (newUrl.contains("courD") && newUrl.contains("vipMenber")) {
                    AndroidKit.setPreference("has_vip_menber", true)
                } else {
                    AndroidKit.setPreference("has_vip_menber", false)
                }
                if (baseActivity != null) {

                    println("TAG  WebManager   handleIntercept hasLoaded  -->>> $hasLoaded")

                    // The first unmatched URL is reloaded in place with empty headers; later ones
                    // are not reloaded until setHasLoad(false).
                    if (!hasLoaded) {
                        val headers = hashMapOf<String, String>()
                        webView.loadUrl(h5Url, headers)
                        hasLoaded = true
                    }

                    // Flags a transfer so the next override reload in handleH5WxPayIntercept loads
                    // the URL directly.
                    if (newUrl.contains("portal.example/?") || newUrl.contains("portal.example/cust/?") || newUrl.contains(
                            "portal.example/mini/?"
                        )
                    ) {
                        AndroidKit.setPreference("transfer_url", true)
                        needTransfer = true
                    }


                    // An order detail page is asked to refresh itself through the bridge.
                    if (h5Url.contains("orderDetail")) {
                        //订单详情页
                        callHandler("refleshNowPage", "", null)
                    }
                    return
                } else {
                    // Without a host activity, the first stockSign page reached from theStudyClub
                    // is sent back; later ones are left as they are.
                    if (newUrl.contains("stockSign") && url.contains("theStudyClub")) {
                        println("TAG  WebManager   handleIntercept hasLoadVip  -->>> $hasLoadVip-")
                        if (!hasLoadVip) {
                            println("TAG  WebManager   handleIntercept   stockSign  ")
                            webView.goBack()
                            hasLoadVip = !hasLoadVip
                        }
                        return
                    }
                    // Other URLs open in a new web screen, except granada& ones, and this WebView
                    // steps back either way.
                    if (!newUrl.contains("granada&")) {
                        WebActivity.open(webView.context, h5Url)
                    }
                    webView.goBack()
                    return
                }
            }
        }
        // Reached only by the branches that do not return: the player, detail, category, live and
        // student cases.
        webView.goBack()
        println("TAG  WebManager   handleIntercept else -- goBack()  -->>>")
    }


    private fun configWebServiceManager() {
        mWebServiceManager = WebServiceManager(mWebView, this)
    }


    /**
     * Watches the content view's bottom edge. With a 1920 px screen the threshold is 640, so a
     * change from 1800 to 1000 (-800) reports the keyboard open and a change back reports it
     * closed. Changes where either bottom is 0 are ignored.
     */
    private fun configLayoutChangeListener() {
        mHelper.getContentView().addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                val distance = bottom - oldBottom
                if (oldBottom != 0 && bottom != 0 && Math.abs(distance) > mKeyHeight) {
                    mSoftInputVisible = distance < 0
                    if (mSoftInputVisible) {
                        callHandler("onKeyboardOpen", "", null)
                    } else {
                        callHandler("onKeyboardClose", "", null)
                    }
                }
            }
        })
    }

    /**
     * The !! makes a null title throw; the constructor only calls this with a non-empty title. A
     * search title on a search URL hides the toolbar and leaves its text alone. Otherwise the
     * toolbar is hidden once if a detail was opened from search, or shown, and its title set.
     */
    fun initTitle(title: String?) {
        if (title!!.contains("搜索") && url.contains("search")) {
            mHelper.getView<ToolBarEx>(R.id.toolbar_ex)?.visibility = View.GONE
        } else {
            if (fromH5PopNative) {
                mHelper.getView<ToolBarEx>(R.id.toolbar_ex)?.visibility = View.GONE
                fromH5PopNative = false
            } else {
                mHelper.getView<ToolBarEx>(R.id.toolbar_ex)?.visibility = View.VISIBLE
            }
            mHelper.getView<ToolBarEx>(R.id.toolbar_ex)?.setTitle(title ?: "")
        }
    }

    override fun context(): Context {
        return mWebView.context
    }

    /**
     * Casts the WebView's context, so it requires the WebView to have been built with a
     * BaseActivity.
     */
    override fun activity(): BaseActivity {
        return context() as BaseActivity
    }

    /**
     * A logged-in user gets an immediate {"login":true} reply on the stored callback; otherwise
     * the account screen opens and no reply is sent here.
     */
    override fun getLoginState() {
        if (AppState.Account.hasLogined()) {
            loginCallBack(true)
        } else {
            AccountActivity.Open(context(), null)
        }
    }

    /**
     * The main screen is never finished by a page request.
     */
    override fun finishPage() {
        val ctx = context()
        if (ctx !is MainActivity) {
            activity().finish()
        }
    }


    override fun refresh() {
        mWebView.reload()
    }

    fun onResume() {
        // Back from WeChat's pay (the weixin:// link set the flag): the pay screen asks the page for the result.
        if (AndroidKit.getBoolPreference("back_from_wx", false)) {
            // Cleared before posting so that a second resume does not post the event again.
            AndroidKit.setPreference("back_from_wx", false)
            EventBusUtil.post(InnerPoster(ProtocolType.H5_WXPAY_CALL_BACK, HashMap()))
        }
    }

    /**
     * The keyboard is hidden first, then WebView history is walked. false means there is nothing
     * left here and the caller should handle the back press.
     */
    override fun onBackPressed(): Boolean {
        if (mSoftInputVisible) {
            (context() as BaseActivity).hideSoftInput()
            return true
        } else if (mWebView.canGoBack()) {
            mWebView.goBack()
            return true
        }
        return false
    }

    override fun callPhone(phone: String) {
        mPhone = phone
    }

    override fun setCallBack(callBack: CallBackFunction?) {
        mCallBack = callBack
    }

    /**
     * The model is always stored, but a dialog is only requested when the share type is empty.
     */
    override fun sharePage(shareModel: ShareModel) {
        mShareModel = shareModel
        if (TextUtils.isEmpty(shareModel.share_type())) {
            showShareDialog()
        }
    }

    /**
     * Stores the model and shows or hides the toolbar's action menu according to can_share.
     */
    override fun setShareParams(can_share: Boolean, shareModel: ShareModel) {
        mShareModel = shareModel
        mHelper.getView<ToolBarEx>(R.id.toolbar_ex).setActionMenuVisible(can_share)
    }

    /**
     * Each handler is registered by the name the page calls. Handlers that finish the activity go
     * through weakReference and do nothing before setContext.
     */
    override fun registerBridgeHandlers() {
        mWebView.registerHandler("setWxPayData", BridgeHandler { data, _ ->
            val payData = JSONObject(data)
            // Saves the pay type (-1 when absent) and resource id so a later pay-result screen can
            // read them.
            AndroidKit.setPreference(Tags.WX_PAY_TYPE, payData.optInt("payType", -1))
            AndroidKit.setPreference(Tags.RESOURCE_ID, payData.optString("resourceId"))
        })
        // Closes this screen and posts SpecBackUpdate to whichever subscriber listens for it.
        mWebView.registerHandler("handleToApp", BridgeHandler { _, _ ->
            weakReference?.get()?.finish()
            EventBusUtil.post(SpecBackUpdate())
        })
        // The unlogin_js_callback preference marks that this login was started by the page.
        mWebView.registerHandler("toWeixinLogin", BridgeHandler { _, _ ->
            AccountActivity.open(context())
            AndroidKit.setPreference("unlogin_js_callback", true)
        })
        mWebView.registerHandler("bindAfterRefreshCookie", UserInfoBoundHandler)
        // Both image handlers parse the data into an ImageReceiver, record whether they came from
        // the live video web screen in is_live_H5, and post the receiver. The preference is left
        // unchanged if the activity is gone.
        mWebView.registerHandler("toConveyImageAli", BridgeHandler { data, _ ->
            println("TAG  registerHandler -> toConveyImage2 ->  data == $data")
            val receiver = Gson().fromJson(data, ImageReceiver::class.java)
            val activity = weakReference?.get()
            if (activity != null) {
                if (activity is WebVideoActivity) {
                    AndroidKit.setPreference("is_live_H5", true)
                } else {
                    AndroidKit.setPreference("is_live_H5", false)
                }
            }
            EventBusUtil.post(receiver)
        })
        mWebView.registerHandler("toConveyImage", BridgeHandler { data, _ ->
            println("TAG  registerHandler -> toConveyImage ->  data == $data")
            val receiver = Gson().fromJson(data, ImageReceiver::class.java)
            receiver.image
            val activity = weakReference?.get()
            if (activity != null) {
                if (activity is WebVideoActivity) {
                    AndroidKit.setPreference("is_live_H5", true)
                } else {
                    AndroidKit.setPreference("is_live_H5", false)
                }
            }
            EventBusUtil.post(receiver)
        })
        // Opens the dialer with the number filled in, not a direct call; empty data is ignored.
        mWebView.registerHandler("handleCallPhone", BridgeHandler { data, _ ->
            if (!TextUtils.isEmpty(data)) {
                val uri = Uri.parse("tel:" + Gson().fromJson(data, PhoneCallModel::class.java).phone)
                val intent = Intent(Intent.ACTION_DIAL, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                weakReference?.get()?.startActivity(intent)
            }
        })
        // Opens a messaging screen addressed to the parsed phone with an empty body.
        mWebView.registerHandler("handleSendMessage", BridgeHandler { data, _ ->
            if (!TextUtils.isEmpty(data)) {
                val model = Gson().fromJson(data, PhoneCallModel::class.java)
                val uri = Uri.parse("smsto:")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.putExtra("address", model.phone.toString())
                intent.putExtra("sms_body", "")
                intent.type = "vnd.android-dir/mms-sms"
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                weakReference?.get()?.startActivity(intent)
            }
        })
        // Closes this screen, switches the main screen to tab 0 and posts a RECOMMEND_GO_SCHOLAR
        // event with an empty map.
        mWebView.registerHandler("toHomeModule", BridgeHandler { _, _ ->
            weakReference?.get()?.finish()
            EventBusUtil.post(LocationMainPosition(0))
            EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_SCHOLAR, HashMap<String, String>()))
        })
        mWebView.registerHandler("handleChapter", BridgeHandler { data, _ ->
            val model = Gson().fromJson(data, SpecifyPositionModel::class.java)
            VideoPlayDetailActivity.open(
                mWebView.context,
                model.resourceId.toString(),
                model.chapterId,
                fromH5 = true
            )
        })
        // Passes the page-supplied user data, with the current url, to the X5 cookie sync.
        mWebView.registerHandler("toConveyUserInfo", BridgeHandler { data, _ ->
            syncX5Cookie(mWebView.context, url, data)
        })
        // The event is posted before the activity is finished.
        mWebView.registerHandler("dumpSpecialPage", BridgeHandler { data, _ ->
            val param = Gson().fromJson(data, TypeParam::class.java)
            EventBusUtil.post(param)
            weakReference?.get()?.finish()
        })
        mWebView.registerHandler("toBackLastPage", BridgeHandler { _, _ ->
            weakReference?.get()?.finish()
        })
        mWebView.registerHandler("unPayOrderInfo", NativePayOrderHandler)
        // The raw sign-up data is saved before the login checks, so it is still stored if the user
        // is sent to log in first.
        mWebView.registerHandler("toConveySignUpInfo", BridgeHandler { data, _ ->
            println("TAG  registerHandler  CONVEY_SIGN_UP_INFO   ---  handleSendMessage ->  data == $data")
            AndroidKit.setPreference("retraining_info", data)
            val state = AndroidKit.getIntPreference("register_state", 0)
            val wxState = AndroidKit.getIntPreference("wx_login_state", 0)
            if (!TextUtils.isEmpty(data)) {
                if (wxState == 0) {
                    AccountActivity.open(mWebView.context)
                    return@BridgeHandler
                }
                if (state == 0) {
                    ToastEx.show("请绑定手机号！！！")
                    AccountActivity.openToType(mWebView.context, "account_login_phone")
                    return@BridgeHandler
                }
                val receive = Gson().fromJson(data, RetrainingInfoReceive::class.java)
                // A paid sign-up opens PayActivity as a line-class order. A zero total opens the
                // web service page instead.
                if (receive.totalMoney != 0.0) {
                    val param = OrderParam(
                        receive.id, 0, receive.totalMoney, receive.type, 0, 0,
                        receive.totalAmount, 0, receive.typeId, OrderType.ORDER_TYPE_LINE_CLASS.ordinal
                    )
                    PayActivity.open(mWebView.context, param)
                } else {
                    WebActivity.open(mWebView.context, Urls.BASE_URL_H5_NO_SLASH + "/weChatService?sign=2")
                }
            }
        })
        // Parses a live pay URL the same way as the AdmireWeiXinPay branch of handleIntercept. If
        // the URL is empty, PayActivity still opens with every value at its default.
        mWebView.registerHandler("toSendLiveWxpayUrl", BridgeHandler { data, _ ->
            println("TAG  registerHandler  ON_NATIVE_SEND_LIVE_PAY_URL   ---  handleSendMessage ->  data == $data")
            if (!TextUtils.isEmpty(data)) {
                val payUrl = Gson().fromJson(data, LivePayReceive::class.java).url
                var channelId = 0
                var orderType = 0
                var spend = 0.0
                var type = 0
                var buyType = 0
                var resourceId = 0
                if (!TextUtils.isEmpty(payUrl)) {
                    // Skips "AdmireWeiXinPay" plus one separator; for
                    // "AdmireWeiXinPay/30/5.0?channelId=8" with liveClass, resource 30 costs 5.0
                    // on channel 8.
                    val resultParams =
                        payUrl!!.substring(payUrl.indexOf("AdmireWeiXinPay") + 16, payUrl.length)
                    val params = resultParams.split("?")
                    val needParams = params[0].split("/")
                    resourceId = needParams[0].toInt()
                    spend = needParams[1].toDouble()
                    if (payUrl.contains("liveClass")) {
                        for (param in params[1].split("&")) {
                            if (param.contains("channelId")) {
                                channelId = param.split("=")[1].toInt()
                                break
                            }
                        }
                        orderType = OrderType.ORDER_TYPE_LIVE_CLASS.ordinal
                        type = 3
                        buyType = 1
                    } else if (payUrl.contains("liveAddmire")) {
                        channelId = needParams[0].toInt()
                        orderType = OrderType.ORDER_TYPE_REWARD_LIVE_ADMIRE.ordinal
                        type = 5
                        buyType = 4
                    }
                }
                // For liveAddmire the channel id is the first path segment, which is also the
                // resource id.
                val param = OrderParam(
                    resourceId, type, spend, buyType, 0, 0, 0, channelId, 0, orderType
                )
                PayActivity.open(mWebView.context, param)
            }
        })
        mWebView.registerHandler("liveBeTicked", BridgeHandler { _, _ ->
            weakReference?.get()?.finish()
        })
        mWebView.registerHandler("handlerRunningChapter", BridgeHandler { data, _ ->
            if (!TextUtils.isEmpty(data)) {
                val receiver = Gson().fromJson(data, WithRunReceiver::class.java)
                VideoPlayDetailActivity.open(
                    mWebView.context,
                    receiver.resourId.toString(),
                    0,
                    receiver.chapter,
                    true
                )
            }
        })
        // Plays a page-supplied video URL in the single-video screen; an empty or missing URL is
        // ignored.
        mWebView.registerHandler("toConveyVideoUrl", BridgeHandler { data, _ ->
            val videoUrl = Gson().fromJson(data, LivePayReceive::class.java).url
            if (!TextUtils.isEmpty(videoUrl)) {
                SingleVideoPlayActivity.open(mWebView.context, videoUrl!!)
            }
        })
    }

    /**
     * Forwards the rotation data to the page; the reply is ignored.
     */
    fun controlRotation(data: String?) {
        callHandler("controlRotation", data, object : CallBackFunction {
            override fun onCallBack(data: String) {
            }
        })
    }

    fun jumpStudyClubByPos(pos: Int) {
        // H5 端第 2、3 个标签顺序与原生相反
        var position = pos + 1
        // Native positions are 0-based: 0 maps to 1, 1 maps to 2 and is swapped to 3, and 2 maps
        // to 3 and is swapped to 2.
        if (position == 2) {
            position = 3
        } else if (position == 3) {
            position = 2
        }
        callHandler("jumpStudyClubNumber", position.toString(), null)
    }


    override fun openGoodsDetail(goods_id: Int, city_id: Int) {

    }

    override fun openMain() {

    }

    /**
     * Asks the page to start shaking with no data and no reply handler.
     */
    override fun startShake() {
        callHandler("start_shake", null, null)
    }

    override fun stopShake() {

    }

    /**
     * Every native-to-page call in this class goes through here to the bridge view.
     */
    override fun callHandler(handlerName: String, data: String?, callBack: CallBackFunction?) {
        mWebView.callHandler(handlerName, data, callBack)
    }

    /**
     * Replies at most once: the callback is dropped after use even if it was null.
     */
    private fun loginCallBack(success: Boolean) {
        if (mCallBack != null) {
            mCallBack!!.onCallBack("{\"login\":$success}")
        }
        mCallBack = null
    }


    /**
     * When the page acknowledges onRecvResponse, startShake is sent again, so each response leads
     * to a new shake request.
     */
    private fun shakeCallBack(data: String) {
        callHandler("onRecvResponse", data, object : CallBackFunction {
            override fun onCallBack(data: String) {
                startShake()
            }
        })
    }

    private fun showShareDialog() {
    }

    override fun onResourceReady() {

    }

    /**
     * Builds a dialog whose single button only dismisses it.
     */
    private fun showDialog(title: String, content: String, buttonName: String) {
        FunctorHelper.createDialog(
            context(), title, content, buttonName,
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

    }

    /**
     * Unregisters from the event bus first, then detaches the WebView from its parent and clears
     * it before destroy(). The WebView cannot be used after this.
     */
    override fun onDestroy() {
        EventBusUtil.unregister(this)
        mWebView.removeAllViews()
        if (mWebView.parent != null) {
            (mWebView.parent as ViewGroup).removeView(mWebView)
        }
        mWebView.tag = null
        mWebView.clearHistory()
        mWebView.destroy()
    }

    /**
     * Implemented by the host to handle file picking and saving a long-pressed image.
     */
    interface onShowFileChooser {
        fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        )

        fun savePostToAlum(path: String?)

        fun openFileChooser(uploadMsg: ValueCallback<Uri>?)
    }

    /**
     * Receives RetTypes.Error events on the main thread; the body does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {

    }

}
