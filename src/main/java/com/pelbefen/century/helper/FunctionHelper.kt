/*
 * Turns navigation targets into opened screens, falling back to an embedded web page when no
 * native screen matches. The targets come from three sources: route strings from web pages or
 * banners, column ids on content records, and a pending message saved in preferences. The URL
 * dispatchers first cut a full address down to its route (the text after "#"). They then test that
 * route against keyword markers in a fixed order and read numeric ids from fixed "/"-separated
 * positions. List-level routes start no activity; they post a LocationMainPosition(0) event and
 * then an InnerPoster event. The other helpers read stored user, member and role data to decide
 * visibility, build permission dialogs and map page titles to title and subtitle pairs, with all
 * shared data kept in AndroidKit preferences rather than in this object.
 */
package com.pelbefen.century.helper

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.AnswerDetailsActivity
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.DailyLearnDetailActivity
import com.pelbefen.century.activity.DailyLearningEquityActivity
import com.pelbefen.century.activity.EquityClassroomActivity
import com.pelbefen.century.activity.EquityNewsActivity
import com.pelbefen.century.activity.EquityQuestionAndAnswerActivity
import com.pelbefen.century.activity.LiveDetailActivity
import com.pelbefen.century.activity.MarketingMaterialActivity
import com.pelbefen.century.activity.NewsDetailsActivity
import com.pelbefen.century.activity.PostMaterialActivity
import com.pelbefen.century.activity.RecommendTopicActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.model.EquityQuestionInfo
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.LocationMainPosition
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.utils.ViewUtil
import com.tencent.smtt.sdk.WebView
import permissions.dispatcher.PermissionRequest

/**
 * Holds no state of its own, so any screen can call any member with whatever Context it has; each
 * opener below receives that Context as passed in.
 */
object FunctionHelper {
    //获取app配置接口返回的表示对应页面的columnFirId
	const val ColumnFirId_Must_Listen_Daily = 1;
	/**
	 * These are the columnFirId values the when blocks below compare against. The bare literal 60
	 * appears only beside ColumnFirId_With_Running and shares its branch.
	 */
	const val ColumnFirId_Weekly_Listening = 2; //跳转音频详情
	const val ColumnFirId_Case_Study = 3;
	const val ColumnFirId_Free_knowledge = 4;
	const val ColumnFirId_Quality_Course = 5;//跳转视频详情
	const val ColumnFirId_Live = 58; //跳转到直播列表详情
	const val ColumnFirId_With_Running = 59; //跳转到案例详情
	const val ColumnFirId_Offline_Activities = 75;//跳转到沙龙

	//方案1
	fun popSpecialPageByUrl(context: Context, url: String?) {
		// Expects a bare route such as "/coursePlay/12/3". Splitting that on "/" gives ["",
		// "coursePlay", "12", "3"], so index 2 is the resource id and index 3 is the second
		// argument. Branches are tried top to bottom and the first match wins, so reordering
		// changes the result for a route holding two keywords. A null url does nothing. Unlike the
		// other URL dispatchers, video routes here open VideoPlayDetailActivity directly instead
		// of going through ViewUtil.popVideoDetail.
		if (url != null) {
			if (url.contains("coursePlay")) {
				val split = url.split("/")
				// The route needs at least four segments, and index 3 must parse as an Int;
				// otherwise the index or toInt() throws and no screen opens.
				VideoPlayDetailActivity.open(context, split[2], split[3].toInt())
			} else if (url.contains("CaseBaseDetail")) {
				val split = url.split("/")
				VideoPlayDetailActivity.open(context, split[2], 0)
			} else if (url.contains("storyDetail")) {
				val split = url.split("/")
				// isDigitsOnly is true for an empty string, so the isEmpty test is what sends
				// "/storyDetail//" to id 0. Likewise "/storyDetail/abc" fails the digit test and
				// opens id 0.
				if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
					AudioPlayDetailActivity.open(context, split[2].toInt())
				} else {
					AudioPlayDetailActivity.open(context, 0)
				}
			} else if (url.contains("lookOnlineDetail")) {
				val split = url.split("/")
				VideoPlayDetailActivity.open(context, split[2], 0)
			} else if (url.contains("previewPlay")) {
				// The query is dropped before splitting, so "/previewPlay/12/3?from=share" gives
				// "3" at index 3 rather than "3?from=share", which toInt() could not parse.
				val split = url.split("?")[0].split("/")
				VideoPlayDetailActivity.open(context, split[2], split[3].toInt())
			} else if (url.contains("newDetails")) {
				val split = url.split("/")
				// Unlike storyDetail, this id is converted with no digit check, so a non-numeric
				// segment throws NumberFormatException.
				AudioPlayDetailActivity.open(context, split[2].toInt())
			} else if (url.contains("withRunningDetail")) {
				val split = url.split("/")
				VideoPlayDetailActivity.open(context, split[2], 0)
			} else if (url.endsWith("story")) {//周听完整列表
				AllCategoriesActivity.openToType(context, "categories_weekly_listen_book")
			} else if (url.endsWith("news")) {//每日资讯完整列表
				AllCategoriesActivity.openToType(context, "categories_vision_today")
			} else if (url.endsWith("lookOnline")) {//直播
				AllCategoriesActivity.openToType(context, "categories_hot_spot")
			} else if (url.endsWith("caseBase")) {//案例
				AllCategoriesActivity.openToType(context, "categories_case_study")
			} else if (url.endsWith("livelist")) {//全部直播列表
				// Every list route posts the same pair in this order: LocationMainPosition(0),
				// then an InnerPoster with the ProtocolType and an empty parameter map. Nothing is
				// started here, so the outcome depends on subscribers of EventBusUtil.
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_LIVE, HashMap()))
			} else if (url.endsWith("courseRecommend")) {//全部共学列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_OFFLINE, HashMap()))
			} else if (url.endsWith("granadaMeeting")) {//全部沙龙列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_GRANADA, HashMap()))
			} else if (url.endsWith("theStudyClub")) {//全部学友会列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_SCHOLAR, HashMap()))
			} else if (url.contains("mainRecommend")) {
				val split = url.split("/")
				// Index 2 must be numeric; toInt() throws otherwise.
				RecommendTopicActivity.open(context, split[2].toInt())
			} else if (url.contains("index-course")) {
				// 精品课程
				AllCategoriesActivity.openToType(context, "categories_quality_course")
			} else if (containLive(url)) {
				openLiveDetail(url, context)
			} else {
				// An unmatched route is appended to Urls.BASE_URL_H5_NO_SLASH and shown in
				// WebActivity, so the route must begin with its own "/".
				WebActivity.open(context, Urls.BASE_URL_H5_NO_SLASH + url)
			}
		}
	}

	/**
	 * Accepts either a full address or a bare route. Its table extends popSpecialPageByUrl with
	 * the equity screens and homeEditorIndex, and its video routes go through
	 * ViewUtil.popVideoDetail. A null longUrl does nothing.
	 */
	fun popSpecialPageByWebUrl(activity: Context, longUrl: String?) {
		if (longUrl != null) {
			var url = ""
			if (longUrl.contains("http")) {
				url = longUrl.substring(longUrl.indexOf("#") + 1).trim()
			} else {
				url = longUrl.trim()
			}
			if (url.contains("coursePlay")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], split[3].toInt())
			} else if (url.contains("CaseBaseDetail")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.contains("storyDetail")) {
				val split = url.split("/")
				if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
					AudioPlayDetailActivity.open(activity, split[2].toInt())
				} else {
					AudioPlayDetailActivity.open(activity, 0)
				}
			} else if (url.contains("lookOnlineDetail")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.contains("previewPlay")) {
				val split = url.split("?")[0].split("/")
				ViewUtil.popVideoDetail(activity, split[2], split[3].toInt())
			} else if (url.contains("newDetails")) {
				val split = url.split("/")
				// Here newDetails is guarded like storyDetail, so an empty or non-numeric id opens
				// id 0 instead of throwing.
				if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
					AudioPlayDetailActivity.open(activity, split[2].toInt())
				} else {
					AudioPlayDetailActivity.open(activity, 0)
				}
			} else if (url.contains("withRunningDetail")) { //案例详情
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.endsWith("story")) {//周听完整列表
				AllCategoriesActivity.openToType(activity, "categories_weekly_listen_book")
			} else if (url.endsWith("news")) {//每日资讯完整列表
				AllCategoriesActivity.openToType(activity, "categories_vision_today")
			} else if (url.endsWith("lookOnline")) {//直播
				AllCategoriesActivity.openToType(activity, "categories_hot_spot")
			} else if (url.endsWith("caseBase")) {//案例
				AllCategoriesActivity.openToType(activity, "categories_case_study")
			} else if (url.endsWith("livelist")) {//全部直播列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_LIVE, HashMap()))
			} else if (url.endsWith("courseRecommend")) {//全部共学列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_OFFLINE, HashMap()))
			} else if (url.endsWith("granadaMeeting")) {//全部沙龙列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_GRANADA, HashMap()))
			} else if (url.endsWith("theStudyClub")) {//全部学友会列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_SCHOLAR, HashMap()))
			} else if (url.contains("mainRecommend")) {
				val s = url.split("/")
				RecommendTopicActivity.open(activity, s[2].toInt())
			} else if (url.contains("index-course")) {
				// 精品课程
				AllCategoriesActivity.openToType(activity, "categories_quality_course")
			} else if (url.contains("everydayStockpage")) {
				// 每日股票
				DailyLearningEquityActivity.open(activity)
			} else if (url.contains("stockQuestionpage")) {
				// 提问解答
				EquityQuestionAndAnswerActivity.open(activity)
			} else if (url.contains("stockServicepage")) { //动态资讯
				EquityNewsActivity.open(activity)
			} else if (url.contains("stockCassroomPage")) { //股权课堂
				EquityClassroomActivity.open(activity)
			} else if (url.contains("everydayStockDetail")) {  //单个每日股市详情
				val strings: List<String> = url.split("/")
				// The equity detail routes read the id from index 2 with no digit check, so a
				// non-numeric value throws.
				DailyLearnDetailActivity.open(activity, strings[2].toInt())
			} else if (url.contains("stockQuestionDetail")) {
				val strings: List<String> = url.split("/")
				AnswerDetailsActivity.open(activity, strings[2].toInt())
			} else if (url.contains("stockSeviceDetail")) {
				val strings: List<String> = url.split("/")
				NewsDetailsActivity.open(activity, strings[2].toInt())
			} else if (containLive(url)) {
				openLiveDetail(url, activity)
			} else if (url.contains("homeEditorIndex")) {
				if (url.contains("type=")){
					// Only the text after the first "?" is compared, and it must equal one of the
					// four strings exactly. "type=1&x=2", or a value outside 0–3, matches nothing
					// and opens nothing. The mapping is not in order: type=2 passes 3 and type=3
					// passes 2.
					val type = url.split("?")[1]
					when (type) {
						"type=0" -> MarketingMaterialActivity.open(activity, 1)
						"type=1" -> PostMaterialActivity.open(activity, true)
						"type=2" -> MarketingMaterialActivity.open(activity, 3)
						"type=3" -> MarketingMaterialActivity.open(activity, 2)
					}
				} else {
					// With no "type=" in the route, the material screen opens with 0.
					MarketingMaterialActivity.open(activity, 0)
				}
			} else {
				// The fallback address is chosen by testing the original longUrl, not the trimmed
				// route. Addresses containing "mini" or "boost" open as given, "site/#/" appends
				// the route to Urls.URL_HUA_OFFICIAL_SITE_PREFIX, and anything else appends it to
				// Urls.BASE_URL_H5_NO_SLASH. "mini" is tested first.
				val newUrl = when {
					longUrl.contains("mini") -> {
						longUrl
					}
					longUrl.contains("site/#/") -> {
						Urls.URL_HUA_OFFICIAL_SITE_PREFIX + url
					}
					longUrl.contains("boost") -> {
						longUrl
					}
					else -> {
						Urls.BASE_URL_H5_NO_SLASH + url
					}
				}
				WebActivity.open(activity, newUrl)
			}
		}
	}

	// 处理网页中的跳转链接，处理后网页回退
	fun handleJumpPage(activity: Context, webview: WebView?, longUrl: String?, isNative: Boolean = false) {
		// Handles links clicked inside a web page, using popSpecialPageByWebUrl's table without
		// homeEditorIndex. After any branch, even one that opened nothing, the page steps back so
		// it leaves the link it just followed. With isNative true, an unmatched route opens no
		// WebActivity, but the back step still runs. A null longUrl skips everything, including
		// the back step.
		if (longUrl != null) {
			var url = ""
			if (longUrl.contains("http")) {
				url = longUrl.substring(longUrl.indexOf("#") + 1).trim()
			} else {
				url = longUrl.trim()
			}
			if (url.contains("coursePlay")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], split[3].toInt())
			} else if (url.contains("CaseBaseDetail")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.contains("storyDetail")) {
				val split = url.split("/")
				if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
					AudioPlayDetailActivity.open(activity, split[2].toInt())
				} else {
					AudioPlayDetailActivity.open(activity, 0)
				}
			} else if (url.contains("lookOnlineDetail")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.contains("previewPlay")) {
				val split = url.split("?")[0].split("/")
				ViewUtil.popVideoDetail(activity, split[2], split[3].toInt())
			} else if (url.contains("newDetails")) {
				val split = url.split("/")
				if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
					AudioPlayDetailActivity.open(activity, split[2].toInt())
				} else {
					AudioPlayDetailActivity.open(activity, 0)
				}
			} else if (url.contains("withRunningDetail")) { //案例详情
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.endsWith("story")) {//周听完整列表
				AllCategoriesActivity.openToType(activity, "categories_weekly_listen_book")
			} else if (url.endsWith("news")) {//每日资讯完整列表
				AllCategoriesActivity.openToType(activity, "categories_vision_today")
			} else if (url.endsWith("lookOnline")) {//直播
				AllCategoriesActivity.openToType(activity, "categories_hot_spot")
			} else if (url.endsWith("caseBase")) {//案例
				AllCategoriesActivity.openToType(activity, "categories_case_study")
			} else if (url.endsWith("livelist")) {//全部直播列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_LIVE, HashMap()))
			} else if (url.endsWith("courseRecommend")) {//全部共学列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_OFFLINE, HashMap()))
			} else if (url.endsWith("granadaMeeting")) {//全部沙龙列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_GRANADA, HashMap()))
			} else if (url.endsWith("theStudyClub")) {//全部学友会列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_SCHOLAR, HashMap()))
			} else if (url.contains("mainRecommend")) {
				val s = url.split("/")
				RecommendTopicActivity.open(activity, s[2].toInt())
			} else if (url.contains("index-course")) {
				// 精品课程
				AllCategoriesActivity.openToType(activity, "categories_quality_course")
			} else if (url.contains("everydayStockpage")) {
				// 每日股票
				DailyLearningEquityActivity.open(activity)
			} else if (url.contains("stockQuestionpage")) {
				// 提问解答
				EquityQuestionAndAnswerActivity.open(activity)
			} else if (url.contains("stockServicepage")) { //动态资讯
				EquityNewsActivity.open(activity)
			} else if (url.contains("stockCassroomPage")) { //股权课堂
				EquityClassroomActivity.open(activity)
			} else if (url.contains("everydayStockDetail")) {  //单个每日股市详情
				val strings: List<String> = url.split("/")
				DailyLearnDetailActivity.open(activity, strings[2].toInt())
			} else if (url.contains("stockQuestionDetail")) {
				val strings: List<String> = url.split("/")
				AnswerDetailsActivity.open(activity, strings[2].toInt())
			} else if (url.contains("stockSeviceDetail")) {
				val strings: List<String> = url.split("/")
				NewsDetailsActivity.open(activity, strings[2].toInt())
			} else if (containLive(url)) {
				openLiveDetail(url, activity)
			} else if (!isNative) {
				// This fallback has no "boost" case, so such addresses get the H5 base prefix
				// here, unlike in popSpecialPageByWebUrl.
				val newUrl = when {
					longUrl.contains("mini") -> longUrl
					longUrl.contains("site/#/") -> {
						Urls.URL_HUA_OFFICIAL_SITE_PREFIX + url
					}
					else -> {
						Urls.BASE_URL_H5_NO_SLASH + url
					}
				}
				WebActivity.open(activity, newUrl)
			}
			// goBack runs after the new screen has been requested; a null webview skips it.
			webview?.goBack()
		}
	}

	/**
	 * Both spellings of the live marker are accepted.
	 */
	private fun containLive(url: String): Boolean {
		return (url.contains("liveInfo") || url.contains("liveinfo"))
	}

	private fun openLiveDetail(url: String, context: Context) {
		// Scans every "/" segment and keeps the last numeric one, rather than reading a fixed
		// index. Example "/liveInfo/35?from=app": "" and "liveInfo" are skipped. "35?from=app" is
		// not all digits, but it contains "?" and its part before "?" is "35", so 35 is opened.
		// The id starts as "0", so a route with no id opens live detail 0.
		val strings = url.split("/")
		var splitLiveId = "0"
		for (s in strings) {
			if (!TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s)) {
				// This only prints to standard output; it does not change the result.
				println("TAG  HomeBannerView   s -->>> $s")
				splitLiveId = s
				continue
			}
			if (s.contains("?")) {
				// A segment that starts with "?" resets the id to "0", even after an earlier
				// numeric segment. A non-numeric prefix before "?" leaves the current id alone.
				if (TextUtils.isEmpty(s.split("?")[0])) {
					splitLiveId = "0"
					continue
				}
				if (!TextUtils.isDigitsOnly(s.split("?")[0])) {
					continue
				}
				splitLiveId = s.split("?")[0]
			}
		}
		LiveDetailActivity.openLiveDetail(context, splitLiveId.toInt())
	}

	/**
	 * Differs from popSpecialPageByWebUrl in how it treats addresses. An "http" address is cut
	 * after "#" only when it contains the first literal tested below and not "site"; otherwise it
	 * is kept whole. This table has no equity or homeEditorIndex routes.
	 */
	fun popSpecialPageByFullUrl(activity: Context, longUrl: String?) {
		if (longUrl != null) {
			var url = ""
			if (longUrl.contains("http")) {
				url =
					if (longUrl.contains("xingye") && !longUrl.contains("site")) {
						longUrl.substring(longUrl.indexOf("#") + 1).trim()
					} else {
						longUrl
					}
			} else {
				url = longUrl.trim()
			}
			if (url.contains("coursePlay")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], split[3].toInt())
			} else if (url.contains("CaseBaseDetail")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.contains("storyDetail")) {
				val split = url.split("/")
				if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
					AudioPlayDetailActivity.open(activity, split[2].toInt())
				} else {
					AudioPlayDetailActivity.open(activity, 0)
				}
			} else if (url.contains("lookOnlineDetail")) {
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.contains("previewPlay")) {
				val split = url.split("?")[0].split("/")
				ViewUtil.popVideoDetail(activity, split[2], split[3].toInt())
			} else if (url.contains("newDetails")) {
				val split = url.split("/")
				if (!TextUtils.isEmpty(split[2]) && TextUtils.isDigitsOnly(split[2])) {
					AudioPlayDetailActivity.open(activity, split[2].toInt())
				} else {
					AudioPlayDetailActivity.open(activity, 0)
				}
			} else if (url.contains("withRunningDetail")) { //案例详情
				val split = url.split("/")
				ViewUtil.popVideoDetail(activity, split[2], 0)
			} else if (url.endsWith("story")) {//周听完整列表
				AllCategoriesActivity.openToType(activity, "categories_weekly_listen_book")
			} else if (url.endsWith("news")) {//每日资讯完整列表
				AllCategoriesActivity.openToType(activity, "categories_vision_today")
			} else if (url.endsWith("lookOnline")) {//直播
				AllCategoriesActivity.openToType(activity, "categories_hot_spot")
			} else if (url.endsWith("caseBase")) {//案例
				AllCategoriesActivity.openToType(activity, "categories_case_study")
			} else if (url.endsWith("livelist")) {//全部直播列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_LIVE, HashMap()))
			} else if (url.endsWith("courseRecommend")) {//全部共学列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_OFFLINE, HashMap()))
			} else if (url.endsWith("granadaMeeting")) {//全部沙龙列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_GRANADA, HashMap()))
			} else if (url.endsWith("theStudyClub")) {//全部学友会列表
				EventBusUtil.post(LocationMainPosition(0))
				EventBusUtil.post(InnerPoster(ProtocolType.RECOMMEND_GO_SCHOLAR, HashMap()))
			} else if (url.contains("mainRecommend")) {
				val s = url.split("/")
				RecommendTopicActivity.open(activity, s[2].toInt())
			} else if (url.contains("index-course")) {
				// 精品课程
				AllCategoriesActivity.openToType(activity, "categories_quality_course")
			} else if (containLive(url)) {
				openLiveDetail(url, activity)
			} else {
				// A kept full address still contains "http", so it opens exactly as given. Only
				// bare routes get Urls.BASE_URL_H5_NO_SLASH prepended, and "mini" in longUrl
				// overrides both cases.
				val newUrl = when {
					longUrl.contains("mini") -> longUrl
					url.contains("http") -> url
					else -> Urls.BASE_URL_H5_NO_SLASH + url
				}
				WebActivity.open(activity, newUrl)
			}
		}
	}

	fun popPages(context: Context, pageInfo: PageInfo?) {
		// Dispatches on pageInfo.columnFirId and uses resourceId as the target. Ids 1 and 2 open
		// audio, 3 and 4 open popVideoDetail with 0, and 5 opens the video screen with -1. Id 58
		// opens live detail from liveChannel, 59 and 60 open Urls.URL_COURSE_DETAIL/resourceId,
		// and 75 opens "granadaDetail/" with activityCenterId. Any other id, or a null pageInfo,
		// opens nothing.
		if (pageInfo != null) {
			val columnFirId = pageInfo.columnFirId
			when (columnFirId) {
				ColumnFirId_Must_Listen_Daily, ColumnFirId_Weekly_Listening -> {
					AudioPlayDetailActivity.open(context, pageInfo.resourceId)
				}
				ColumnFirId_Case_Study, ColumnFirId_Free_knowledge -> {
					ViewUtil.popVideoDetail(context, pageInfo.resourceId.toString(), 0)
				}
				ColumnFirId_Quality_Course -> {
					VideoPlayDetailActivity.open(context, pageInfo.resourceId.toString(), -1)
				}
				ColumnFirId_Live -> {
					// Only liveChannel itself is checked; its id is asserted non-null with !!, and
					// a live entry with no channel is ignored.
					if (pageInfo.liveChannel != null) {
						LiveDetailActivity.openLiveDetail(context, pageInfo.liveChannel?.id!!)
					}
				}
				ColumnFirId_With_Running, 60 -> {
					WebActivity.open(context, "${Urls.URL_COURSE_DETAIL}/${pageInfo.resourceId}")
				}
				ColumnFirId_Offline_Activities -> {
					WebActivity.open(context, Urls.BASE_URL_H5 + "granadaDetail/" + pageInfo.activityCenterId)
				}
			}
		}
	}

	fun popPagesEx(context: Context, pageInfo: PageInfo?) {
		// Same table as popPages(PageInfo), except it reads pageInfo.id wherever that one reads
		// resourceId. Changes to one table need matching changes in the other.
		if (pageInfo != null) {
			val columnFirId = pageInfo.columnFirId
			when (columnFirId) {
				ColumnFirId_Must_Listen_Daily, ColumnFirId_Weekly_Listening -> {
					AudioPlayDetailActivity.open(context, pageInfo.id)
				}
				ColumnFirId_Case_Study, ColumnFirId_Free_knowledge -> {
					ViewUtil.popVideoDetail(context, pageInfo.id.toString(), 0)
				}
				ColumnFirId_Quality_Course -> {
					VideoPlayDetailActivity.open(context, pageInfo.id.toString(), -1)
				}
				ColumnFirId_Live -> {
					if (pageInfo.liveChannel != null) {
						LiveDetailActivity.openLiveDetail(context, pageInfo.liveChannel?.id!!)
					}
				}
				ColumnFirId_With_Running, 60 -> {
					WebActivity.open(context, "${Urls.URL_COURSE_DETAIL}/${pageInfo.id}")
				}
				ColumnFirId_Offline_Activities -> {
					WebActivity.open(context, Urls.BASE_URL_H5 + "granadaDetail/" + pageInfo.activityCenterId)
				}
			}
		}
	}

	//  跳转到详情页面
	fun popPages(context: Context, pageInfo: EquityQuestionInfo?) {
		// Same table without the live branch, so columnFirId 58 opens nothing for these records.
		if (pageInfo != null) {
			val columnFirId = pageInfo.columnFirId
			when (columnFirId) {
				ColumnFirId_Must_Listen_Daily, ColumnFirId_Weekly_Listening -> {
					AudioPlayDetailActivity.open(context, pageInfo.resourceId)
				}
				ColumnFirId_Case_Study, ColumnFirId_Free_knowledge -> {
					ViewUtil.popVideoDetail(context, pageInfo.resourceId.toString(), 0)
				}
				ColumnFirId_Quality_Course -> {
					VideoPlayDetailActivity.open(context, pageInfo.resourceId.toString(), -1)
				}
				ColumnFirId_With_Running, 60 -> {
					WebActivity.open(context, "${Urls.URL_COURSE_DETAIL}/${pageInfo.resourceId}")
				}
				ColumnFirId_Offline_Activities -> {
					WebActivity.open(context, Urls.BASE_URL_H5 + "granadaDetail/" + pageInfo.activityCenterId)
				}
			}
		}
	}

	fun popPages(context: Context, pageInfo: RetTypes.Equity.QuestionModel?) {
		// Mirrors the EquityQuestionInfo overload for RetTypes.Equity.QuestionModel, again with no
		// live branch.
		if (pageInfo != null) {
			val columnFirId = pageInfo.columnFirId
			when (columnFirId) {
				ColumnFirId_Must_Listen_Daily, ColumnFirId_Weekly_Listening -> {
					AudioPlayDetailActivity.open(context, pageInfo.resourceId)
				}
				ColumnFirId_Case_Study, ColumnFirId_Free_knowledge -> {
					ViewUtil.popVideoDetail(context, pageInfo.resourceId.toString(), 0)
				}
				ColumnFirId_Quality_Course -> {
					VideoPlayDetailActivity.open(context, pageInfo.resourceId.toString(), -1)
				}
				ColumnFirId_With_Running, 60 -> {
					WebActivity.open(context, "${Urls.URL_COURSE_DETAIL}/${pageInfo.resourceId}")
				}
				ColumnFirId_Offline_Activities -> {
					WebActivity.open(context, Urls.BASE_URL_H5 + "granadaDetail/" + pageInfo.activityCenterId)
				}
			}
		}
	}

	//跳转页面处理
	fun popSpecialPageByColumnFirId(activity: Context, columnFirId: Int?, resourceId: Int?, activityId: Int?) {
		// Works from loose arguments instead of a record. resourceId is asserted with !! for audio
		// (1, 2) and live (58), so a null there throws NullPointerException. A null columnFirId
		// matches no branch. Unlike popPages, 60 is not handled, and the offline branch uses
		// activityId.
		when (columnFirId) {
			ColumnFirId_Must_Listen_Daily, ColumnFirId_Weekly_Listening -> {
				AudioPlayDetailActivity.open(activity, resourceId!!)
			} //视频
			ColumnFirId_Case_Study, ColumnFirId_Free_knowledge -> {
				ViewUtil.popVideoDetail(activity, resourceId.toString(), 0)
			}      //精品课程
			ColumnFirId_Quality_Course -> {
				VideoPlayDetailActivity.open(activity, resourceId.toString(), -1)
			} //直播
			ColumnFirId_Live -> {
				LiveDetailActivity.openLiveDetail(activity, resourceId!!)
			}     //案例
			ColumnFirId_With_Running -> {
				WebActivity.open(activity, "${Urls.URL_COURSE_DETAIL}/${resourceId}")
			}
			//线下活动
			ColumnFirId_Offline_Activities -> {
				WebActivity.open(activity, Urls.BASE_URL_H5 + "granadaDetail/" + activityId)
			}
		}
	}

	fun handleOfflineMessage(context: Context) {
		// Replays a pending message stored in two preferences: an activity name and a JSON map of
		// parameters. While the map text is empty, nothing runs and nothing is cleared. An
		// activity name equal to the literal string "null" means the message is routed by its
		// "url" entry; any other name is started as a class. Both keys are cleared before
		// navigating, so a failing navigation does not replay on the next call.
		var activityName = AndroidKit.getStringPreference("offline_param_activity_name", "")
		val customContent = AndroidKit.getStringPreference("offline_param_custom_content", "")
		if (!TextUtils.isEmpty(customContent)) {
			val type = object: TypeToken<HashMap<String, String>>() { }.type
			// The TypeToken keeps the generic type, so the parsed map has String keys and String
			// values.
			val customParams = GsonUtil.fromJson<HashMap<String, String>>(customContent, type)
			if (activityName == "null") {
				var url = ""
				for ((key, value) in customParams) {
					if (key == "url") {
						url = value
						break
					}
				}
				clearOfflineParam()
				if (!TextUtils.isEmpty(url)) {
					// Only the first base prefix found is removed, in this order. For example,
					// BASE_URL_H5_NO_SLASH + "/coursePlay/12/3" becomes "/coursePlay/12/3", which
					// the index-based branches below expect.
					if (url.contains(Urls.BASE_URL_H5_NO_SLASH)) {
						url = url.replace(Urls.BASE_URL_H5_NO_SLASH, "")
					} else if (url.contains(Urls.BASE_URL_H5_CUST_NO_SLASH)) {
						url = url.replace(Urls.BASE_URL_H5_CUST_NO_SLASH, "")
					} else if (url.contains(Urls.BASE_URL_H5_HASHTAG_NO_SLASH)) {
						url = url.replace(Urls.BASE_URL_H5_HASHTAG_NO_SLASH, "")
					}
					if (url.contains("coursePlay")) {
						val split = url.split("/")
						ViewUtil.popVideoDetail(context, split[2], split[3].toInt())
					} else if (url.contains("CaseBaseDetail")) {
						val split = url.split("/")
						ViewUtil.popVideoDetail(context, split[2], 0)
					} else if (url.contains("storyDetail")) {
						val split = url.split("/")
						// Unlike the URL dispatchers, an empty or non-numeric story id opens
						// nothing here instead of id 0.
						if (!TextUtils.isEmpty(split[2])) {
							if (TextUtils.isDigitsOnly(split[2])) {
								AudioPlayDetailActivity.open(context, split[2].toInt())
							}
						}
					} else if (url.contains("newDetails")) {
						// Cutting at the keyword makes the index independent of any prefix:
						// "a/b/newDetails/42" becomes "newDetails/42", which splits to
						// ["newDetails", "42"], so the id is at index 1.
						val split = url.substring(url.indexOf("newDetails")).split("/")
						if (!TextUtils.isEmpty(split[1])) {
							if (TextUtils.isDigitsOnly(split[1])) {
								AudioPlayDetailActivity.open(context, split[1].toInt())
							}
						}
					} else if (url.contains("lookOnlineDetail")) {
						val split = url.split("/")
						ViewUtil.popVideoDetail(context, split[2], 0)
					} else if (url.contains("homeEditorIndex")) {
						if (url.contains("type=")){
							val type = url.split("?")[1]
							when (type) {
								"type=0" -> MarketingMaterialActivity.open(context, 1)
								"type=1" -> PostMaterialActivity.open(context, true)
								"type=2" -> MarketingMaterialActivity.open(context, 3)
								"type=3" -> MarketingMaterialActivity.open(context, 2)
							}
						} else {
							MarketingMaterialActivity.open(context, 0)
						}
					} else if (url.contains("previewPlay")) {
						val split = url.split("?")[0].split("/")
						ViewUtil.popVideoDetail(context, split[2], split[3].toInt())
					} else {
						WebActivity.open(context, Urls.BASE_URL_H5_NO_SLASH + url)
					}
				}
			} else {
				clearOfflineParam()
				//通过反射跳转到相应的页面
				if (!activityName.contains("AudioPlayDetailActivity")) {
					val intent = Intent()
					var tempClass = context.classLoader.loadClass(activityName)
					intent.setClass(context, tempClass)
					for ((key, value) in customParams) {
						val trimKey = key.trim()
						val trimValue = value.trim()
						intent.putExtra(trimKey, trimValue)
					}
					// NEW_TASK lets startActivity succeed when the context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					context.startActivity(intent)
				} else {
					// The audio screen needs an Int, so only the "mediaId" entry is used. A
					// missing entry leaves "", and toInt() then throws NumberFormatException.
					var mediaId = ""
					for ((key, value) in customParams) {
						if (key == "mediaId") {
							mediaId = value.trim()
						}
					}
					AudioPlayDetailActivity.open(context, mediaId.toInt(), true)
				}
			}
		}
	}

	/**
	 * Writes empty strings rather than removing the keys; the isEmpty check in
	 * handleOfflineMessage treats that as nothing pending.
	 */
	private fun clearOfflineParam() {
		AndroidKit.setPreference("offline_param_activity_name", "")
		AndroidKit.setPreference("offline_param_custom_content", "")
	}

	/**
	 * Returns a (title, subtitle) pair for eight known page titles; for one of them, the returned
	 * title differs from the input. A null or unknown title gets the same default pair as the else
	 * branch.
	 */
	fun parseTitle(title: String?): Pair<String, String> {
		title?.let {
			return when (it) {
				"学习股权激励，就找星野学堂" -> Pair("学习股权激励，就找星野学堂", "股权激励课程介绍")
				"石榴会" -> Pair("星野学堂石榴会", "企业家深度链接的社交平台")
				"联系星野学堂" -> Pair("联系星野学堂", "弘扬华夏文明，启迪商业智慧\n赋能企业成长，促进社会和谐")
				"常青商学" -> Pair("常青商学", "企业全生命周期一站式赋能系统")
				"星野学堂咨询服务" -> Pair("星野学堂咨询服务", "企业定制高端咨询")
				"星野学堂师资团队" -> Pair("星野学堂师资团队", "一流导师团队，获得学员认可")
				"星野学堂 知呀" -> Pair("星野学堂 知呀", "每年在线学习52堂企业增长课")
				"关于星野学堂" -> Pair("关于星野学堂", "企业全生命周期股权激励整体解决方案专业服务机构")
				else -> Pair("星野学堂官网", "学习股权激励 就找星野学堂")
			}
		}
		return Pair("星野学堂官网", "学习股权激励 就找星野学堂")
	}

	/**
	 * True for exactly the eight titles parseTitle matches explicitly, so callers can tell whether
	 * parseTitle fell back to its default. Titles must be added to or removed from both lists
	 * together.
	 */
	fun containTitle(title: String?): Boolean {
		title?.let {
			return when (it) {
				"学习股权激励，就找星野学堂",
				"石榴会",
				"联系星野学堂",
				"常青商学",
				"星野学堂咨询服务",
				"星野学堂师资团队",
				"星野学堂 知呀",
				"关于星野学堂" ->
				{
					true
				}
				else -> false
			}
		}
		return false
	}

	fun getObjectMemberInfo(): RetTypes.Member.MemberStatusInfo? {
		// Parses the stored JSON on every call, with no caching. An unset "member_info" gives "",
		// for which Gson returns null, hence the nullable return.
		val userInfo = AndroidKit.getStringPreference("member_info", "")
		return Gson().fromJson(userInfo, RetTypes.Member.MemberStatusInfo::class.java)
	}

	fun showNeverAsk(context: Context) {
		// The dialog cannot be cancelled, so the user must press a button. The neutral button
		// builds a "package:" URI for this app and opens the system app-details screen.
		val dialog = AlertDialog.Builder(context)
				.setTitle(R.string.permission_tip)
				.setMessage(R.string.permission_phone_state_never_ask)
				.setNegativeButton(R.string.cancel) { dialog, which ->
					dialog.dismiss()
				}.setNeutralButton(R.string.go_to_setting) { dialog, which ->
					//跳到应用程序信息页面
					val intent = Intent()
					intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
					intent.data = Uri.fromParts("package", context.packageName, null)
					// No FLAG_ACTIVITY_NEW_TASK is added here, unlike in handleOfflineMessage, so
					// this relies on the context being able to start activities directly.
					context.startActivity(intent)
				}.setCancelable(false)
				.create()
		dialog.show()
	}

	/**
	 * Each button resolves the PermissionsDispatcher request: proceed continues to the system
	 * permission prompt and cancel reports denial. setCancelable(false) stops back or outside taps
	 * from leaving the request unresolved.
	 */
	fun showRationaleDialog(context: Context, content: String, request: PermissionRequest) {
		val dialog = AlertDialog.Builder(context).setMessage(content)
			.setNegativeButton("拒绝") { dialog, which ->
				request.cancel()
			}
			.setPositiveButton("同意") { dialog, which ->
				request.proceed()
			}
			.setCancelable(false).show()
	}

	private fun containElement(doubleRole: String, visibleType: String): Boolean {
		// Splits doubleRole on commas and returns true when any piece occurs as a substring of
		// visibleType. Example: doubleRole "2,4" and visibleType "1,4,6": "2" is absent and "4" is
		// present, so the result is true.
		val s = doubleRole.split(",")
		for (s1 in s) {
			if (visibleType.contains(s1)) {
				return true
			}
		}
		return false
	}

	// 根据用户类型和双重角色判断是否显示
	fun popVisible(visibleType: String?, filter: Boolean = false): Boolean {
		// Decides visibility from visibleType, a string of role digits; null or empty means
		// visible. The steps run in order. First, with filter set, user_type 0 and a "0" in
		// visibleType, the item is visible only while ViewUtil.hasRegister() is false. Second, a
		// non-empty double_role decides on its own. Third, the user_type digit being present makes
		// it visible, or a "6" with ViewUtil.hasWxBind() true does. Matching is by substring, not
		// by whole list item.
		val loginType = AndroidKit.getIntPreference("user_type", -1)
		val doubleRole = AndroidKit.getStringPreference("double_role", "")
		if (TextUtils.isEmpty(visibleType)) {
			return true
		}
		visibleType?.let {
			if (filter) {
				if (loginType == 0 && it.contains("$loginType")) {
					return !ViewUtil.hasRegister()
				}
			}
			if (!TextUtils.isEmpty(doubleRole)) {
				// With a double role, a "6" in visibleType hands the decision to hasWxBind alone,
				// even if a matching role is also listed.
				return if (it.contains("6")) {
					ViewUtil.hasWxBind()
				} else {
					containElement(doubleRole, it)
				}
			}
			if (it.contains("$loginType")){
				return true
			} else if (it.contains("6")) { // 1、2、3、4、5 + 微信
				val wxBind = ViewUtil.hasWxBind()
				if (wxBind) return true
			}
		}
		return false
	}

	fun getUserInfo(): RetTypes.User.UserInfo {
		// Reads and parses "user_info" afresh on every call; nothing is cached between calls.
		val userInfo = AndroidKit.getStringPreference("user_info", "")
		return Gson().fromJson<RetTypes.User.UserInfo>(userInfo, RetTypes.User.UserInfo::class.java)
	}

}
