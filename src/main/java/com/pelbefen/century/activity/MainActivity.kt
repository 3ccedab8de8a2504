/*
 * MainActivity hosts four tab fragments under a bottom navigation bar and switches between them
 * with hide/show transactions, tagging each fragment with its class simple name. It sends an
 * update-log request before the layout is set. EventBus subscribers match replies against the
 * stored call, show an update dialog or an error, and move to another tab on logout, position or
 * type events. A private routine reads pending push parameters from preferences and opens a video,
 * audio, web or named activity screen. mCurPos is shared state: selectedTab reads it to find the
 * fragment to hide and writes it after committing.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.gson.reflect.TypeToken
import com.pelbefen.century.R
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.UpdateTipDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.fragment.FoundFragment
import com.pelbefen.century.fragment.HomeFragment
import com.pelbefen.century.fragment.LearnFragment
import com.pelbefen.century.fragment.MineFragment
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LocationMainPosition
import com.pelbefen.century.model.LoginOutPost
import com.pelbefen.century.model.TypeParam
import com.pelbefen.century.model.UpdatePost
import com.pelbefen.century.model.UpdateSelectedModule
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.utils.GsonUtil
import com.pelbefen.century.widget.BottomNavigationView

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class MainActivity : AudioBaseActivity(), BottomNavigationView.onTabSelectListener {

    /**
     * Index into mAllFragments of the visible tab; it starts at 0, so the first fragment is shown
     * at launch.
     */
    private var mCurPos = 0
    /**
     * The pending update request; subscribers handle only replies that match it, then set it to
     * null so later replies are ignored.
     */
    private var updateCall: Call<String>? = null

    /**
     * List order must match the bottom bar positions, and each class must be distinct because its
     * simple name is the fragment tag.
     */
    private val mAllFragments: ArrayList<Fragment> = arrayListOf(
        HomeFragment.newInstance(),
        LearnFragment(),
        FoundFragment(),
        MineFragment()
    )


    companion object {

        // CLEAR_TOP removes activities above an existing MainActivity in the task; the result is
        // whatever IntentHelper.OpenIntent returns.
        fun open(context: Context): Boolean {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun beforeSetContentView(savedInstanceState: Bundle?) {
        super.beforeSetContentView(savedInstanceState)
        // The request is sent before the layout is inflated; its reply arrives in
        // handleProtocol(RetTypes.System.Update).
        appUpdateRequest()
    }

    override fun afterSetContentView(savedInstanceState: Bundle?) {
        super.afterSetContentView(savedInstanceState)
        val main_root = findViewById<LinearLayout>(R.id.main_root).apply {
            doOnApplyWindowInsets(this)
        }
        FunctionHelper.handleOfflineMessage(this)
    }

    /**
     * Does nothing when the stored custom content is empty. Otherwise the content is parsed as a
     * JSON map of strings, and the literal activity name "null" selects routing by the map's url
     * entry.
     */
    private fun handleOfflineMessage() {
        val activity_name = AndroidKit.getStringPreference("offline_param_activity_name", "")//String
        val custom_content = AndroidKit.getStringPreference("offline_param_custom_content", "")//String
        if (!TextUtils.isEmpty(custom_content)) {
            val map: HashMap<String, String> = GsonUtil.fromJson(
                custom_content,
                object : TypeToken<HashMap<String, String>>() {
                }.type
            )
            if (activity_name == "null") {
                var url = ""
                // The labeled run lets the return stop the scan at the first "url" key.
                run myCustomContentLoop@{
                    map.iterator().forEach {
                        if (it.key == "url") {
                            url = it.value
                            return@myCustomContentLoop
                        }
                    }
                }
                // Both preferences are cleared before navigating, so a later exception still
                // leaves them cleared.
                clearOfflineParam()
                if (!TextUtils.isEmpty(url)) {
                    // For a remaining path such as /coursePlay/abc/3, split on "/" gives "",
                    // coursePlay, abc, 3, so index 2 is abc and index 3 is 3.
                    if (url.contains(Urls.BASE_URL_H5_NO_SLASH)) {
                        url = url.replace(Urls.BASE_URL_H5_NO_SLASH, "")
                    }
                    if (url.contains("coursePlay")) {
                        val segments = url.split("/")
                        VideoPlayDetailActivity.open(
                            this,
                            segments[2],
                            segments[3].toInt()
                        )
                    } else if (url.contains("CaseBaseDetail")) {
                        val segments = url.split("/")
                        VideoPlayDetailActivity.open(
                            this,
                            segments[2],
                            0
                        )
                    } else if (url.contains("storyDetail")) {
                        val segments = url.split("/")
                        // The audio screen opens only when segment 2 is non-empty and all digits.
                        if (!TextUtils.isEmpty(segments[2]) && TextUtils.isDigitsOnly(segments[2])) {
                            AudioPlayDetailActivity.open(
                                this,
                                segments[2].toInt()
                            )
                        }
                    } else if (url.contains("newDetails")) {
                        // Segments are counted from the keyword itself, so for newDetails/42/7
                        // index 1 is 42.
                        val indexOf = url.indexOf("newDetails")
                        val endIndex = url.length
                        val segments =
                            url.substring(indexOf, endIndex).split("/")
                        if (!TextUtils.isEmpty(segments[2]) && TextUtils.isDigitsOnly(segments[2])) {
                            AudioPlayDetailActivity.open(
                                this,
                                segments[1].toInt()
                            )
                        }
                    } else if (url.contains("lookOnlineDetail")) {
                        val segments = url.split("/")
                        VideoPlayDetailActivity.open(
                            this,
                            segments[2],
                            0
                        )
                    } else if (url.contains("previewPlay")) {
                        // The query string is dropped first, so /previewPlay/abc/2?x=1 gives index
                        // 3 as "2".
                        val segments = url.split("?")[0].split("/")
                        VideoPlayDetailActivity.open(
                            this,
                            segments[2],
                            segments[3].toInt()
                        )
                    } else {
                        // Any path that matches none of the keywords opens in the web screen with
                        // the base prefix added back.
                        WebActivity.open(this, Urls.BASE_URL_H5_NO_SLASH + url)
                    }
                }
            } else {
                println("TAG XG MainActivity  --->>>> message.customContent :: ${custom_content}")
                clearOfflineParam()
                // The mediaId value is trimmed before toInt, and toInt throws if it is not a
                // number.
                if (activity_name.contains("AudioPlayDetailActivity")) {
                    var mediaId = ""
                    map.iterator().forEach {
                        if (it.key == "mediaId") {
                            mediaId = it.value.trim()
                            println("TAG XG MainActivity  --->>>> mediaId :: ${mediaId}")
                        }
                    }
                    AudioPlayDetailActivity.open(this, mediaId.toInt(), true)
                } else {
                    val intent = Intent()
                    // The class is loaded from the stored name, and every map entry becomes a
                    // trimmed string extra. NEW_TASK is added to the launch flags.
                    val activity = classLoader.loadClass(activity_name)
                    intent.setClass(this, activity)
                    map.iterator().forEach {
                        intent.putExtra(it.key.trim(), it.value.trim())
                        println("TAG XG MainActivity  --->>>> key.trim() :: ${it.key.trim()}")
                        println("TAG XG MainActivity  --->>>> value.trim() :: ${it.value.trim()}")
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Empties both keys, so handleOfflineMessage does nothing on its next read.
     */
    fun clearOfflineParam() {
        AndroidKit.setPreference("offline_param_activity_name", "")
        AndroidKit.setPreference("offline_param_custom_content", "")
    }

    /**
     * The bus is registered first so subscribers can receive events, then the bar is set to
     * mCurPos, then the matching fragment is attached.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        initNav()
        locationTab()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        // After a normal login, the flag is reset after a 500 ms delay and UpdatePost is posted,
        // so this runs once per login.
        val normalLogin = AndroidKit.getBoolPreference("normal_login", false)
        if (normalLogin) {
            navigation.postDelayed({
                AndroidKit.setPreference("normal_login", false)//为false

                EventBusUtil.post(UpdatePost())


            }, 500L)


        }

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Every orientation branch is empty; only the superclass reacts to the change.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                //newConfig.orientation == ''横''

            }
            Configuration.ORIENTATION_PORTRAIT -> {
                //newConfig.orientation == ''竖''

            }
            Configuration.ORIENTATION_SQUARE -> {
                //newConfig.orientation == 正方形
            }
            Configuration.ORIENTATION_UNDEFINED -> {
                //未定义
            }
            else -> {
            }
        }

    }

    private fun appUpdateRequest() {
        // Keeping the call lets the subscribers tell this request's replies from others.
        updateCall = Requestor.System.update("sys/updateLog/lately/get")
    }

    private fun initNav() {
        navigation.setOnTabSelectListener(this)
        navigation.setSelectedState(mCurPos)
    }

    /**
     * Reuses a fragment already in the manager under the tag, for example one restored after
     * recreation; otherwise it adds the list instance. The plain commit runs asynchronously,
     * unlike selectedTab.
     */
    private fun locationTab() {
        //动态绑定fragment
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(
            mAllFragments[mCurPos]::class.java.simpleName
        )
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragment?.userVisibleHint = true
        if (fragment == null) {
            fragment = mAllFragments[mCurPos]
            fragmentTransaction.add(
                R.id.content_container,
                fragment,
                mAllFragments[mCurPos]::class.java.simpleName
            )
        } else {
            fragmentTransaction.show(fragment)
        }
        fragmentTransaction.commit()
    }

    override fun getContentId(): Int {
        return R.layout.activity_main
    }

    override fun onTabSelectedBefore(position: Int) {
        val register_state = AndroidKit.getIntPreference("register_state", 0)
        val wx_login_state = AndroidKit.getIntPreference("wx_login_state", 0)

        // Any tab other than 0 needs a non-zero wx_login_state and a connection; otherwise the bar
        // returns to 0 and the account screen opens.
        if (position != 0 && (wx_login_state == 0 || !hasInternet)) {
            navigation.setCurrentPosition(0)
            AccountActivity.open(this)
        }
    }

    override fun onTabSelected(position: Int) {

        // Listeners are told of the new position before the fragment swap happens.
        EventBusUtil.post(UpdateSelectedModule(position))

        selectedTab(position)

    }

    /**
     * Hides the fragment at mCurPos and adds or shows the target. commitNow applies the change
     * before mCurPos is updated. Selecting the current position hides and re-shows the same
     * fragment in one transaction.
     */
    private fun selectedTab(position: Int) {
        //动态绑定fragment
        var fragment: Fragment? = supportFragmentManager.findFragmentByTag(
            mAllFragments[position]::class.java.simpleName
        )
        val currentFragment = supportFragmentManager.findFragmentByTag(
            mAllFragments[mCurPos]::class.java.simpleName
        )

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment)
            currentFragment.userVisibleHint = false
        }
        if (fragment == null) {
            fragment = mAllFragments[position]
            fragmentTransaction.add(
                R.id.content_container,
                fragment,
                fragment::class.java.simpleName
            )
        }
        fragmentTransaction.show(fragment)
        fragment?.userVisibleHint = true
        fragmentTransaction.commitNowAllowingStateLoss()
        mCurPos = position
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.System.Update) {
        // A null result from needHandle exits through the elvis return, and false exits too; only
        // true goes on.
        if (!ret.needHandle(updateCall) ?: return) {
            return
        }
        updateCall = null

        val versionName = AndroidKit.getVersionName()
        val versionCode = AndroidKit.getVersionCode()
        // The dialog appears only when the server code is above the installed one; mustUpdate
        // equal to 1 is passed as true.
        if (ret.versionCode > versionCode) {
            AndroidKit.setPreference("update_pop", true)
            UpdateTipDialog.newInstance(
                ret.content,
                ret.downloadUrl,
                ret.mustUpdate == 1
            ).show(this)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handle_protocol(error: RetTypes.Error) {
        // Uses the same matching as the update reply. The error code goes to reLoginTerminal, then
        // the message is shown as a toast.
        if (!error.needHandle(updateCall) ?: return) {
            return
        }
        updateCall = null

        reLoginTerminal(error.code)
        ToastEx.show(error.errorMsg)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(post: LoginOutPost) {

        // On logout, both the fragment and the bar go back to tab 0.
        selectedTab(0)
        navigation.setSelectedState(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(post: LocationMainPosition) {
        // Skipped when the requested tab is already showing, which avoids an extra transaction.
        if (mCurPos != post.position) {
            selectedTab(post.position)
            navigation.setSelectedState(post.position)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleSpecialPage(param: TypeParam) {

        // Type 3 returns to tab 0 unless it is already current.
        if (param.type == 3) {
            if (mCurPos != 0) {
                selectedTab(0)
                navigation.setSelectedState(0)
            }
        }
    }

    override fun onMediaControllerConnected() {
        super.onMediaControllerConnected()
    }


}
