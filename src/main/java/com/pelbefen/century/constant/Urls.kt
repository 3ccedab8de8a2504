/*
 * Every address is a computed property over host_url(), so no URL is kept between uses. Page URLs
 * are BASE_URL_H5 plus a page name with nothing in between, since BASE_URL_H5 already ends in a
 * slash. Each constant has a _NO_SLASH or prefix form for callers that add their own separator.
 */
package com.pelbefen.century.constant

import android.text.TextUtils
import com.pelbefen.century.R
import com.pelbefen.century.helper.AndroidKit

/**
 * Addresses of the service. The host comes from the "host_url" preference, or the host_url string
 * resource when that is unset, and is read on every use, so a change applies at once. It is
 * returned without a trailing slash: callers append "/site/...". The web pages (BASE_URL_H5...)
 * live on the same host.
 */
object Urls {

    /**
     * JvmStatic lets Java callers write Urls.host_url() without going through INSTANCE.
     */
    @JvmStatic
    fun host_url(): String {
        var host = AndroidKit.getStringPreference("host_url", "")
        // An empty preference counts as unset, the same as a missing one.
        if (TextUtils.isEmpty(host)) {
            host = AndroidKit.getString(R.string.host_url)
        }
        // trimEnd removes every trailing slash, so a host stored ending in "//" still yields a
        // single separator when "/h5" is appended.
        return host.trimEnd('/')
    }

    /**
     * The host with its scheme replaced, e.g. host_url("http").
     */
    @JvmStatic
    fun host_url(scheme: String): String {
        val host = host_url()
        // The first "://" marks where the scheme ends.
        val index = host.indexOf("://")
        return if (index < 0) "$scheme://$host" else scheme + host.substring(index)
    }

    /**
     * Each access calls host_url() again and reads the preference again.
     */
    val BASE_URL_H5_NO_SLASH get() = host_url() + "/h5"
    /**
     * Built from the _NO_SLASH form, so the two always agree about the host.
     */
    val BASE_URL_H5 get() = "$BASE_URL_H5_NO_SLASH/"
    val BASE_URL_H5_CUST_NO_SLASH get() = host_url() + "/cust"
    val BASE_URL_H5_CUST get() = "$BASE_URL_H5_CUST_NO_SLASH/"
    /**
     * Everything after "#" is a URL fragment, which the browser does not send to the server; the
     * route appended here is read by the page itself.
     */
    val BASE_URL_H5_HASHTAG_NO_SLASH get() = host_url() + "/#"
    /**
     * Ends in a slash, unlike the prefix below, which puts "#" after the same path.
     */
    val BASE_URL_H5_SHARE get() = host_url() + "/site/"

    /**
     * A route can be appended to this prefix; URL_HUA_OFFICIAL_SITE is the root route with its
     * trailing slash.
     */
    val URL_HUA_OFFICIAL_SITE_PREFIX get() = host_url() + "/site/#"
    val URL_HUA_OFFICIAL_SITE get() = "$URL_HUA_OFFICIAL_SITE_PREFIX/"

    /**
     * Page URLs have no trailing slash, so a query string or further segments can be appended
     * directly.
     */
    val URL_COURSE_DETAIL get() = BASE_URL_H5 + "courseDetail"
    val URL_COURSE_RECOMMEND get() = BASE_URL_H5 + "courseRecommend"
    val URL_GRANADA_DETAIL get() = BASE_URL_H5 + "granadaDetail"
    val URL_POMEGRANATE_CLUB get() = BASE_URL_H5 + "pomegranateClub"
    val URL_THE_DAILY_SAY get() = BASE_URL_H5 + "theDailySay"
    val URL_STOCK_SIGN get() = BASE_URL_H5 + "stockSign"
    val URL_STUDY_CLUB get() = BASE_URL_H5 + "studyClub"
    val URL_MEMBER_ONLY_ALL get() = BASE_URL_H5 + "memberOnlyAll"
    val URL_KNOWLEDGE_CAPSULE get() = BASE_URL_H5 + "knowledgeCapsule"
    val URL_PRESENTATION get() = BASE_URL_H5 + "presentation"
    val URL_FIND_SERVICE get() = BASE_URL_H5 + "findService"
    val URL_FOUND_ACTIVE_DETAIL get() = BASE_URL_H5 + "activeDetail"
    val URL_FOUND_VIDEO get() = BASE_URL_H5 + "foundVideo"
    val URL_FOUND_VIDEO_DISCUSS get() = BASE_URL_H5 + "foundVideoDiscuss"
    val URL_GIVE_AWAY get() = BASE_URL_H5 + "giveAway"
    val URL_LIVE_INFO get() = BASE_URL_H5 + "liveInfo"
    val URL_TO_SIGN_UP get() = BASE_URL_H5 + "toSignUp"
    val URL_WECHAT_SERVICE get() = BASE_URL_H5 + "weChatService"
    val URL_H5_PAY_SUCCESS get() = BASE_URL_H5 + "paySuccess"
    val URL_H5_APPLY_SUCCESS get() = BASE_URL_H5 + "applySuccess"
    val URL_POLICY_USER get() = BASE_URL_H5 + "policyUser"
    val URL_PRIVACY get() = BASE_URL_H5 + "privacy"
    val URL_SEARCH_HOME get() = BASE_URL_H5 + "searchHome"
    val URL_SEARCH_FOUND get() = BASE_URL_H5 + "searchFound"
    val URL_LEARN_PURCHASED get() = BASE_URL_H5 + "learnPurchased"
    val URL_LEARN_COLLECTION get() = BASE_URL_H5 + "learnCollection"
    val URL_MAIN_LEARN_RECORD get() = BASE_URL_H5 + "learnRecord"

    /**
     * The _MINE_ pages share the BASE_URL_H5 prefix with the pages above; only the page names
     * differ.
     */
    val URL_MINE_Personal get() = BASE_URL_H5 + "personal"
    val URL_MINE_AUTHEN get() = BASE_URL_H5 + "authen"
    val URL_MINE_MEMBER_CENTER get() = BASE_URL_H5 + "memberCenter"
    val URL_MINE_COURSE_ORDER get() = BASE_URL_H5 + "courseOrder"
    val URL_MINE_INVITATION get() = BASE_URL_H5 + "invitation"
    val URL_MINE_INVITE_SHARE get() = BASE_URL_H5 + "inviteAppShare"
    val URL_MINE_CARD_STOCK get() = BASE_URL_H5 + "cardStock"
    val URL_MINE_STUDENT get() = BASE_URL_H5 + "student"
    val URL_MINE_STUDENT_SUCCESS get() = BASE_URL_H5 + "studentSuccess"
    val URL_MINE_STAFF_BUSINESS get() = BASE_URL_H5 + "staffBusiness"
    val URL_MINE_RECORD_NEWS get() = BASE_URL_H5 + "recordNews"
    val URL_MINE_SIGN_IN get() = BASE_URL_H5 + "signIn"
    val URL_MINE_CHAT get() = BASE_URL_H5 + "chat"
    val URL_MINE_TEACH_COOPERATION get() = BASE_URL_H5 + "teachCooperation"
    val URL_MINE_ALLIANCE_BUSINESS get() = BASE_URL_H5 + "allianceBusiness"
    val URL_MINE_COURSE_NOTE get() = BASE_URL_H5 + "courseNote"
    val URL_MINE_SCHOLAR_SHIP get() = BASE_URL_H5 + "scholarShip"
    val URL_MINE_HOME_WORK get() = BASE_URL_H5 + "homeWork"
    val URL_MINE_VIP_CONSUMPTION get() = BASE_URL_H5 + "vipConsumption"
    val URL_MINE_INTEGRAL_CONTENT get() = BASE_URL_H5 + "integralContent"
    val URL_MINE_SCHOOL_ENTER_STATE get() = BASE_URL_H5 + "schoolEnterState"
    val URL_MINE_COMPANY_INFO get() = BASE_URL_H5 + "companyInfo"
    val URL_MINE_MY_LEARN get() = BASE_URL_H5 + "myLearn"
    val URL_MINE_AFTER_EXAM get() = BASE_URL_H5 + "afterExam"
    /**
     * Like every page constant, this is recomputed from the preference on each access.
     */
    val URL_MINE_GRADUATE_ENTER_STATE get() = BASE_URL_H5 + "graduateEnterState"
}
