/*
 * Handles Tencent push callbacks, and only a notification click does anything. A click first
 * checks whether MainActivity is alive. If it is not, the click's target activity name and custom
 * content go into preferences and MainActivity is launched. If it is, the custom content JSON is
 * parsed into a string map and routed three ways. An activity name of "null" routes by the map's
 * "url" path. An AudioPlayDetailActivity target routes by "mediaId". Any other name is loaded as a
 * class and started with the map as extras.
 */
package com.pelbefen.century.push

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.gson.reflect.TypeToken
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.activity.MainActivity
import com.pelbefen.century.activity.VideoPlayDetailActivity
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.manager.BaseActivityManager
import com.pelbefen.century.utils.GsonUtil
import com.tencent.android.tpush.NotificationAction
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

class XGMessageReceiver : XGPushBaseReceiver() {
    /**
     * Every callback apart from the notification click has an empty body, so results for
     * registration, tags, accounts, attributes, shown notifications and text messages are ignored.
     */
    override fun onDeleteAccountResult(context: Context?, errorCode: Int, account: String?) {

    }

    override fun onSetAttributeResult(context: Context?, errorCode: Int, attribute: String?) {

    }

    override fun onDeleteAttributeResult(context: Context?, errorCode: Int, attribute: String?) {

    }

    override fun onRegisterResult(context: Context?, errorCode: Int, result: XGPushRegisterResult?) {

    }

    override fun onSetTagResult(context: Context?, errorCode: Int, tag: String?) {

    }

    override fun onUnregisterResult(context: Context?, errorCode: Int) {

    }

    override fun onSetAccountResult(context: Context?, errorCode: Int, account: String?) {

    }

    override fun onNotificationShowedResult(context: Context?, message: XGPushShowedResult?) {

    }

    override fun onDeleteTagResult(context: Context?, errorCode: Int, tag: String?) {

    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {

    }


    override fun onNotificationClickedResult(context: Context?, message: XGPushClickedResult?) {
        println("TAG XG onNotificationClickedResult   --->>>> message :$message")

        // A missing context or message ends the click with no navigation.
        if (context == null || message == null) {
            return
        }

        println("TAG XG onNotificationClickedResult   --->>>> LaunchIntentForPackage :111")

        // With no MainActivity tracked by BaseActivityManager, the click is stored under two
        // preference keys rather than routed here. FLAG_ACTIVITY_NEW_TASK is needed because a
        // receiver context is not an activity.
        if (BaseActivityManager.getActivity(MainActivity::class.java) == null) {
            AndroidKit.setPreference("offline_param_activity_name", message.activityName)
            AndroidKit.setPreference("offline_param_custom_content", message.customContent)
            val intent = Intent()
            intent.setClass(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(intent)
            println("TAG XG onNotificationClickedResult   --->>>> LaunchIntentForPackage : 222")
            return
        }

        println("TAG XG onNotificationClickedResult   --->>>> clickResult : $message")

        // Only the clicked action routes; the delete action just logs, and any other action type
        // does nothing.
        if (message.actionType == NotificationAction.clicked.type) {
            //通知点击
            val customContent = message.customContent
            // Empty custom content skips all routing even though the action was a click.
            if (!TextUtils.isEmpty(customContent)) {
                // The TypeToken keeps the generic map type so Gson builds String-to-String
                // entries.
                val hashMap = GsonUtil.fromJson<HashMap<String, String>>(
                    customContent, object : TypeToken<HashMap<String, String>>() {}.type)
                // This compares against the literal text "null", not a null reference.
                if (message.activityName == "null") {
                    var path = ""
                    // Only the "url" entry is used, and map keys are unique, so at most one route
                    // runs.
                    hashMap.forEach { key, value ->
                        if (key == "url") {
                            path = value

                            if (!TextUtils.isEmpty(path)) {
                                // Stripping the base leaves a path that starts with a slash, so
                                // after split index 0 is empty. For example, "/coursePlay/42/1"
                                // gives id "42" and type 1.
                                if (path.contains(Urls.BASE_URL_H5_NO_SLASH)) {
                                    path = path.replace(Urls.BASE_URL_H5_NO_SLASH, "")
                                }

                                if (path.contains("coursePlay")) {
                                    val pathSplit = path.split("/")
                                    val id = pathSplit.getOrNull(2)
                                    val type = pathSplit.getOrNull(3)?.toIntOrNull()
                                    if (id != null && type != null) {
                                        VideoPlayDetailActivity.open(context, id, type)
                                    }

                                } else if (path.contains("CaseBaseDetail")) {
                                    val pathSplit = path.split("/")
                                    // Case detail opens the video screen with type 0.
                                    pathSplit.getOrNull(2)?.let { VideoPlayDetailActivity.open(context, it, 0) }
                                } else if (path.contains("storyDetail")) {
                                    val pathSplit = path.split("/")
                                    val segment = pathSplit.getOrNull(2) ?: ""

                                    // The id segment must be all digits, so "/storyDetail/7" opens
                                    // audio 7.
                                    if (!TextUtils.isEmpty(segment) && TextUtils.isDigitsOnly(segment)) {
                                        segment.toIntOrNull()?.let { AudioPlayDetailActivity.open(context, it) }
                                    }

                                } else if (path.contains("newDetails")) {

                                    // The path is cut at "newDetails", so the split starts there.
                                    // "/x/newDetails/15/3" becomes ["newDetails","15","3"]. Index
                                    // 2 must be digits, but index 1 (15) is the id that is opened.
                                    val pathSplit = path.substring(
                                        startIndex = path.indexOf("newDetails"),
                                        endIndex = path.length).split("/")
                                    val segment = pathSplit.getOrNull(2) ?: ""
                                    val id = pathSplit.getOrNull(1)?.toIntOrNull()

                                    if (!TextUtils.isEmpty(segment) && TextUtils.isDigitsOnly(segment) && id != null) {
                                        AudioPlayDetailActivity.open(context, id)
                                    }

                                } else if (path.contains("lookOnlineDetail")) {
                                    val pathSplit = path.split("/")
                                    pathSplit.getOrNull(2)?.let { VideoPlayDetailActivity.open(context, it, 0) }
                                } else if (path.contains("previewPlay")) {
                                    // The query string is dropped before splitting, so
                                    // "/previewPlay/9/2?a=b" gives id "9" and type 2.
                                    val pathSplit = path.split("?")[0].split("/")
                                    val id = pathSplit.getOrNull(2)
                                    val type = pathSplit.getOrNull(3)?.toIntOrNull()
                                    if (id != null && type != null) {
                                        VideoPlayDetailActivity.open(context, id, type)
                                    }
                                } else {
                                    // Any unmatched path is reopened as a web page with the base
                                    // URL put back in front.
                                    WebActivity.open(context, Urls.BASE_URL_H5_NO_SLASH + path)
                                }
                            }
                        }
                    }

                    // The click ends here even when the map has no "url" key.
                    return
                }

                // The check uses contains, so a fully qualified class name matches. A missing or
                // non-numeric mediaId opens nothing.
                if (message.activityName.contains("AudioPlayDetailActivity")) {
                    var resId = ""
                    hashMap.forEach { key, value ->
                        if (key == "mediaId") {
                            resId = value.trim()
                       }
                    }

                    resId.toIntOrNull()?.let { AudioPlayDetailActivity.open(context, it) }

                    return
                }

                val intent = Intent()
                // Any other activity name is resolved through the app class loader; an unknown
                // name drops the click silently.
                val activityClass = try {
                    context.classLoader.loadClass(message.activityName)
                } catch (e: ClassNotFoundException) {
                    return
                }
                intent.setClass(context, activityClass)

                // Every map entry becomes a string extra, with key and value both trimmed.
                hashMap.forEach { key, value ->
                    intent.putExtra(key.trim(), value.trim()) //键和值必须自己去空格
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
                return
            }
        } else if (message.actionType == NotificationAction.delete.type) {
            println("TAG XG onNotificationClickedResult  --->>>> DELETE")
        }
    }
}
