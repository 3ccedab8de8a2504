package com.pelbefen.century.helper

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.utils.CookieUtilsKt
import java.util.UUID

/**
 * View shortcuts for a screen (an activity, or the root view of a fragment, dialog or widget):
 * lookup by id, clicks, texts and states, plus the WebView setup the app's web pages share.
 */
class ViewHelper private constructor(
    private var activity: Activity?,
    private var rootView: View?,
    private val context: Context
) {

    constructor(activity: Activity) : this(activity, null, activity)

    constructor(rootView: View, context: Context) : this(null, rootView, context)

    constructor(rootView: View, fragment: Fragment) : this(null, rootView, fragment.context ?: rootView.context)

    private val handler = Handler(Looper.getMainLooper())

    interface OnTextChanged {
        fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int)
    }

    interface AfterTextChanged {
        fun afterTextChanged(editable: Editable?)
    }

    /**
     * The root view: the fragment's, dialog's or widget's view, or the activity's content frame.
     */
    fun getContentView(): View = rootView ?: activity!!.findViewById(android.R.id.content)

    /**
     * The view with this id, as the type the caller expects; null when there is none.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> getView(id: Int): T = (rootView?.findViewById<View>(id) ?: activity?.findViewById<View>(id)) as T

    fun inflateView(parent: ViewGroup?, layoutId: Int, attachToParent: Boolean): View =
        LayoutInflater.from(context).inflate(layoutId, parent, attachToParent)

    fun setClick(id: Int, onClickListener: View.OnClickListener) {
        getView<View?>(id)?.setOnClickListener(onClickListener)
    }

    fun setClick(onClickListener: View.OnClickListener, vararg ids: Int) {
        ids.forEach { setClick(it, onClickListener) }
    }

    fun setLongClick(id: Int, onLongClickListener: View.OnLongClickListener) {
        getView<View?>(id)?.setOnLongClickListener(onLongClickListener)
    }

    fun setText(id: Int, text: CharSequence?) {
        getView<TextView?>(id)?.text = text
    }

    fun getTextViewText(id: Int): String = getView<TextView?>(id)?.text?.toString() ?: ""

    /**
     * VISIBLE when visible, else GONE.
     */
    fun setVisible(visible: Boolean, vararg ids: Int) {
        ids.forEach { getView<View?>(it)?.visibility = if (visible) View.VISIBLE else View.GONE }
    }

    fun setSelect(selected: Boolean, vararg ids: Int) {
        ids.forEach { getView<View?>(it)?.isSelected = selected }
    }

    fun setEnable(enabled: Boolean, vararg ids: Int) {
        ids.forEach { getView<View?>(it)?.isEnabled = enabled }
    }

    fun setImage(id: Int, drawableId: Int) {
        getView<ImageView?>(id)?.setImageResource(drawableId)
    }

    fun getDrawableById(drawableId: Int): Drawable? = ContextCompat.getDrawable(context, drawableId)

    /**
     * Puts drawable above the text at width by height pixels.
     */
    fun setTextViewDrawableTop(id: Int, width: Int, height: Int, drawable: Drawable?) {
        val view = getView<TextView?>(id) ?: return
        drawable?.setBounds(0, 0, width, height)
        view.setCompoundDrawables(null, drawable, null, null)
    }

    fun setTextChangeListener(id: Int, onTextChanged: OnTextChanged?, afterTextChanged: AfterTextChanged?) {
        getView<TextView?>(id)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onTextChanged?.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable?) {
                afterTextChanged?.afterTextChanged(s)
            }
        })
    }

    /**
     * Runs r on the main thread after delayMillis; dropped once destroy() has run.
     */
    fun postDelay(r: Runnable, delayMillis: Long) {
        handler.postDelayed(r, delayMillis)
    }

    /**
     * Settings every in-app page needs: scripts, web storage, and media; insecure scripts and frames
     * are blocked, while http images and media still load.
     */
    fun configWebView(webView: android.webkit.WebView?) {
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    /**
     * The same settings for the X5 WebView (BridgeWebView).
     */
    fun configWebView(webView: com.tencent.smtt.sdk.WebView?) {
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    /**
     * Loads url after handing the login cookies and the user JSON to the page.
     */
    fun loadUrlByPelbefen(webView: com.tencent.smtt.sdk.WebView?, url: String?) {
        if (webView == null || url.isNullOrEmpty()) return
        CookieUtilsKt.syncX5Cookie(webView.context, url)
        webView.loadUrl(url)
    }

    fun setWebView(webView: com.tencent.smtt.sdk.WebView?, url: String?) {
        configWebView(webView)
        loadUrlByPelbefen(webView, url)
    }

    /**
     * Logs in again anonymously with the device's terminal number (made and stored on first use),
     * as after a logout; the reply arrives as a LoginModel event.
     */
    fun loginTerminalRequest() {
        var uuid: String? = AndroidKit.getStringPreference("uuid", "")
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString()
            AndroidKit.setPreference("uuid", uuid)
        }
        val attr = HashMap<String, Any>()
        attr["terminalNo"] = uuid!!
        Requestor.Account.Login("login/byTerminalNo", attr)
    }

    fun destroy() {
        handler.removeCallbacksAndMessages(null)
        activity = null
        rootView = null
    }
}
