package com.pelbefen.century.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Binder
import android.provider.MediaStore
import android.text.Layout
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import android.widget.TextView
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.LoginActivity
import com.pelbefen.century.activity.NewVideoDetailActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.model.MaterialInfo
import java.util.Calendar

class ViewUtil {
    companion object {
        @JvmStatic
        fun overTwoLines(target: TextView?): Boolean {
            // A null view, or one without a layout yet, yields false.
            val layout: Layout = target?.layout ?: return 0 >= 1
            val lineStartVertical = layout.getLineForVertical(target.scrollY)
            val lineEndVertical = layout.getLineForVertical(target.height + target.scrollY)
            // True when the line at the visible bottom edge has index 1 or higher.
            return lineEndVertical >= 1

        }


        /**
         * Shared by all callers; starting at 0, the first call always passes.
         */
        var lastClickTime: Long = 0
        private const val LIMIT_TIME = 300L
        // Returns true and records the time when more than LIMIT_TIME ms have passed since the last accepted click
        @JvmStatic
        fun isFastDoubleClick(): Boolean {
            (Calendar.getInstance()).also {
                val currentTime = it.timeInMillis
                if (currentTime - lastClickTime > LIMIT_TIME) {
                    lastClickTime = currentTime
                    return true
                }
            }
            return false
        }

        /**
         * Playback speed labels; index 1 is normal speed. A new list on every read.
         */
        val speedLabels: ArrayList<String>
            get() = arrayListOf("0.75倍数", "正常倍数", "1.25倍数", "1.5倍数", "2.0倍数")

        /**
         * Opens the video detail page of course id at chapterId (0: the course's first chapter).
         */
        @JvmStatic
        fun popVideoDetail(context: Context?, id: String, chapterId: Int) {
            if (context == null) return
            NewVideoDetailActivity.open(context, id, chapterId, newTask = context !is android.app.Activity)
        }

        /**
         * Sizes a player view: full screen, or screen width at 16:9 inside a list.
         */
        @JvmStatic
        fun switchVideoRate(context: Context?, full: Boolean, view: View?) {
            val params = view?.layoutParams ?: return
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = if (full) ViewGroup.LayoutParams.MATCH_PARENT
            else DeviceUtil.getScreenWidth(context) * 9 / 16
            view.layoutParams = params
        }

        /**
         * Share of view's height, 0 to 1, that lies inside parent (e.g. the list) on screen.
         */
        @JvmStatic
        fun visibleAreaOffset(view: View?, parent: ViewParent?): Float {
            if (view == null || view.height <= 0 || !view.isShown) return 0f
            val viewRect = Rect()
            view.getGlobalVisibleRect(viewRect)
            val parentView = parent as? View
            if (parentView != null) {
                val parentRect = Rect()
                parentView.getGlobalVisibleRect(parentRect)
                if (!viewRect.intersect(parentRect)) return 0f
            }
            return viewRect.height().toFloat() / view.height
        }

        /**
         * Draws the view into a new bitmap, measuring and laying it out first when it has no size.
         */
        @JvmStatic
        fun loadViewToBitmap(view: View?): Bitmap? {
            if (view == null) return null
            if (view.width <= 0 || view.height <= 0) {
                val spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                view.measure(spec, spec)
                view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            }
            if (view.width <= 0 || view.height <= 0) return null
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }

        /**
         * Logged in with WeChat (wx_login_state set).
         */
        @JvmStatic
        fun hasWxBind(): Boolean = AndroidKit.getIntPreference("wx_login_state", 0) != 0

        /**
         * Phone number bound (register_state 1).
         */
        @JvmStatic
        fun hasRegister(): Boolean = AndroidKit.getIntPreference("register_state", 0) == 1

        /**
         * True when logged in and bound; otherwise opens the login or the phone-binding screen and
         * returns false.
         */
        @JvmStatic
        fun checkLoginOrBind(context: Context?): Boolean {
            if (context == null) return false
            if (!hasWxBind()) {
                LoginActivity.open(context)
                return false
            }
            if (!hasRegister()) {
                AccountActivity.openToType(context, "account_bind_phone")
                return false
            }
            return true
        }

        @JvmStatic
        fun installWx(context: Context): Boolean =
            context.packageManager.getLaunchIntentForPackage("com.tencent.mm") != null

        @JvmStatic
        fun launchWechat(context: Context) {
            val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm") ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Opens the phone's album, where saved images and videos are.
         */
        @JvmStatic
        fun openAlum(context: Context) {
            val intent = Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                ToastEx.show("无法打开相册")
            }
        }

        /**
         * Shows rich text in the note.html page template, inserted before its "</body>".
         */
        @JvmStatic
        fun loadWebViewData(context: Context?, webView: WebView?, content: String?) {
            var html = IOUtil.readAssetText("note.html", context?.assets)
            html = if (html.contains("</body>")) html.replace("</body>", (content ?: "") + "</body>")
            else html + (content ?: "")
            webView?.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }

        /**
         * Font from the app's assets, e.g. "fonts/x.otf"; the view keeps its font if it is missing.
         */
        @JvmStatic
        fun setTypeface(view: TextView?, assetPath: String) {
            if (view == null) return
            try {
                view.typeface = Typeface.createFromAsset(view.context.assets, assetPath)
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }

        /**
         * A mainland mobile number; otherwise a toast says what is wrong.
         */
        @JvmStatic
        fun isLegality(phone: String?): Boolean {
            if (TextUtils.isEmpty(phone)) {
                ToastEx.show("手机号不能为空！")
                return false
            }
            if (!StringUtil.isPhoneStr(phone)) {
                ToastEx.show("请输入正确的手机号")
                return false
            }
            return true
        }

        /**
         * AppOpsManager.checkOp by reflection (op 24: draw over other apps); true when it cannot be
         * checked.
         */
        @JvmStatic
        fun checkOp(context: Context, op: Int): Boolean {
            val manager = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return true
            return try {
                val method = AppOpsManager::class.java.getDeclaredMethod("checkOp",
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                method.invoke(manager, op, Binder.getCallingUid(), context.packageName) as Int == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                true
            }
        }

        /**
         * Landing page of a material's resource on the site: stories and news, courses and the
         * ranking activities; "" for other columns.
         */
        @JvmStatic
        fun getLuoPage(materialInfo: MaterialInfo): String {
            val userId = AndroidKit.getIntPreference("user_id", 0)
            val query = "&c=${TimeUtil.getYearMonth()}&u=$userId"
            val site = "${Urls.host_url()}/site"
            return when (materialInfo.resourceColumnFirId) {
                FunctionHelper.ColumnFirId_Must_Listen_Daily, FunctionHelper.ColumnFirId_Weekly_Listening -> "$site/audioPage.html?url=/storyDetail/${materialInfo.resourceId}$query"
                FunctionHelper.ColumnFirId_Free_knowledge -> "$site/videoPage.html?url=/courD/${materialInfo.resourceId}/" +
                        "${materialInfo.resourceChapterId?.takeIf { it != 0 } ?: 99999}$query"
                FunctionHelper.ColumnFirId_Offline_Activities -> if (materialInfo.activityCenterId == null) ""
                else "$site/granadaMeetingPage.html?url=/granadaDetail/${materialInfo.activityCenterId}$query"
                else -> ""
            }
        }
    }
}
