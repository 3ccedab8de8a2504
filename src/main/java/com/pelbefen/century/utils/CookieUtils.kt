/*
 * Fills WebView cookie stores and clears them, with one set of methods for android.webkit and a
 * parallel set for the com.tencent.smtt.sdk classes. Each sync method copies every cookie from
 * PersistentCookieStore under its own domain. It then adds userInfo and isVIPinfo cookies for the
 * given URL from HideLoadWebViewManager's "user_info" and "member_info" strings, and persists them
 * with flush on API 21+ or CookieSyncManager.sync below that. Only requests made after a sync
 * carry these cookies. The clear methods remove every cookie in one store and persist that the
 * same way.
 */
package com.pelbefen.century.utils

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView

import com.pelbefen.century.helper.PersistentCookieStore
import com.pelbefen.century.manager.HideLoadWebViewManager

object CookieUtilsKt {

    fun syncCookie(context: Context, url: String) {
        //同步cookie
        val cookieManager = CookieManager.getInstance()
        // Without this the manager may refuse the cookies set below.
        cookieManager.setAcceptCookie(true)

        val persistentCookieStore = PersistentCookieStore.getInstance(context)
        for (cookie in persistentCookieStore.getCookies()) {
            // The cookie's own domain is the key here, not the url argument, so each stored cookie
            // keeps the site it came from.
            cookieManager.setCookie(cookie.domain, cookie.toString())
        }

        val userInfoStr = HideLoadWebViewManager.getUserJsonStr("user_info")
        val isVipInfoStr = HideLoadWebViewManager.getUserJsonStr("member_info")

        // The string from getUserJsonStr is appended as is, with no encoding, so the cookie value
        // is exactly that text.
        cookieManager.setCookie(url, "userInfo=" + userInfoStr)
        cookieManager.setCookie(url, "isVIPinfo=" + isVipInfoStr)

        // Below API 21, CookieSyncManager.createInstance must run before getInstance, or
        // getInstance throws IllegalStateException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.createInstance(context)
            CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * Empties the android.webkit cookie store, detaches the chrome client and turns JavaScript
     * off. clearCache(true) removes disk-cached files as well as memory.
     */
    fun clearWebViewCache(context: Context, webView: WebView) {
        clearCookie(context)
        webView.setWebChromeClient(null)
        val mWebSettings = webView.getSettings()
        mWebSettings.setJavaScriptEnabled(false)
        webView.clearCache(true)
    }

    fun clearCookie(context: Context) {
        //清除cookie
        CookieSyncManager.createInstance(context)
        // Removes cookies for every site, including those copied by syncCookie; the createInstance
        // call just above keeps older API levels working.
        CookieManager.getInstance().removeAllCookie()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush()
        } else {
            CookieSyncManager.createInstance(context)
            CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * Does the same steps as syncCookie, but against the com.tencent.smtt.sdk CookieManager.
     */
    fun syncX5Cookie(context: Context, url: String) {
        val preTime = System.currentTimeMillis()

        //同步cookie
        val mCookieManager = com.tencent.smtt.sdk.CookieManager.getInstance()
        mCookieManager.setAcceptCookie(true)

        val persistentCookieStore = PersistentCookieStore.getInstance(context)
        for (cookie in persistentCookieStore.getCookies()) {
            mCookieManager.setCookie(cookie.domain, cookie.toString())
        }

        val userInfoStr = HideLoadWebViewManager.getUserJsonStr("user_info")
        val isVipInfoStr = HideLoadWebViewManager.getUserJsonStr("member_info")

        mCookieManager.setCookie(url, "userInfo=" + userInfoStr)
        mCookieManager.setCookie(url, "isVIPinfo=" + isVipInfoStr)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush()
        } else {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync()
        }
    }

    /**
     * Works like the two-argument syncX5Cookie, except that the caller may supply the userInfo
     * value.
     */
    fun syncX5Cookie(context: Context, url: String, userInfoContent: String) {
        val preTime = System.currentTimeMillis()

        //同步cookie
        val mCookieManager = com.tencent.smtt.sdk.CookieManager.getInstance()
        mCookieManager.setAcceptCookie(true)

        val persistentCookieStore = PersistentCookieStore.getInstance(context)
        for (cookie in persistentCookieStore.getCookies()) {
            mCookieManager.setCookie(cookie.domain, cookie.toString())
        }

        // An empty userInfoContent falls back to the stored "user_info" string; any other text,
        // such as "{...}", is used directly.
        val userInfoStr = if (TextUtils.isEmpty(userInfoContent))
            HideLoadWebViewManager.getUserJsonStr("user_info")
        else
            userInfoContent
        val isVipInfoStr = HideLoadWebViewManager.getUserJsonStr("member_info")

        mCookieManager.setCookie(url, "userInfo=" + userInfoStr)
        mCookieManager.setCookie(url, "isVIPinfo=" + isVipInfoStr)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush()
        } else {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync()
        }
    }

    fun clearX5WebViewCache(context: Context, webView: com.tencent.smtt.sdk.WebView) {
        // clearCookie empties the android.webkit store; the X5 store is emptied by clearX5Cookie.
        clearCookie(context)
        webView.clearCache(true)
        webView.setWebChromeClient(null)
        // Unlike clearWebViewCache, this also detaches the WebViewClient.
        webView.setWebViewClient(null)
        val mWebSettings = webView.getSettings()
        mWebSettings.setJavaScriptEnabled(false)


    }

    /**
     * Does the same steps as clearCookie on the com.tencent.smtt.sdk classes.
     */
    fun clearX5Cookie(context: Context) {
        //清除cookie
        com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.tencent.smtt.sdk.CookieManager.getInstance().flush()
        } else {
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context)
            com.tencent.smtt.sdk.CookieSyncManager.getInstance().sync()
        }
    }
}
