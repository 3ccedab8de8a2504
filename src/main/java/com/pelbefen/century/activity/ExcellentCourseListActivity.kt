/*
 * Shows a course's detail screen: it reads the course id from the launching intent, binds views
 * and tabs once in init, and requests the course details on every onResume. Replies arrive as
 * EventBus events on the main thread, and each handler calls needHandle with the stored call
 * object so it acts only on replies to its own requests. The detail reply fills mediaModel, which
 * the header, buy button, play action, buy tip and share data then read. Collect and uncollect
 * requests toggle isCollected, and leaving through the toolbar back button or the back key may
 * post a title-change event first.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CourseListPageAdapter
import com.pelbefen.century.audio.model.Chapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.CourseLockTipDialog
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.applyTopInsetAndGetStatusBarHeight
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.BuyCourseParam
import com.pelbefen.century.model.ModifyTitle
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.AntiShakeUtil
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.StatusFrameLayout.Status
import com.pelbefen.century.widget.ToolBarEx

import kotlinx.android.synthetic.main.activity_excellent_course_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * Implements the lock dialog's listener so that the dialog's buy action comes back here through
 * toPayUi.
 */
class ExcellentCourseListActivity : BaseActivity(), TabLayout.OnTabSelectedListener,
    CourseLockTipDialog.OnCourseLockListener {

    companion object {
        /**
         * Extra name for the course id; initView reads it with a default of 0 when the extra is
         * absent.
         */
        const val KEY_ID = "id"

        @JvmStatic
        fun open(context: Context, id: Int): Boolean {
            val intent = Intent(context, ExcellentCourseListActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(KEY_ID, id)
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    lateinit var pager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var statusLayout: StatusFrameLayout
    lateinit var layoutLoading: FrameLayout
    lateinit var contentContainer: LinearLayout
    lateinit var topContainer: LinearLayout
    lateinit var actionContainer: LinearLayout
    lateinit var preHolder: ImageView
    lateinit var playback: ImageView
    lateinit var giftView: ImageView
    lateinit var titleView: TextView
    lateinit var countView: TextView
    lateinit var goBuyView: TextView
    /**
     * Course id sent with the detail, collect, gift and order requests; it holds -1 only until
     * initView replaces it.
     */
    var resId = -1
    private var courseListPageAdapter: CourseListPageAdapter? = null
    /**
     * Latest course details; null until the first detail reply, and playCourse, popBuyTip and
     * setTopContainerInfo skip their work while it is null.
     */
    private var mediaModel: RetTypes.Media.MediaModel? = null
    /**
     * Pending add-collect request, kept so its reply or error can be matched, and set back to null
     * once handled.
     */
    private var mCollectedCall: Call<String>? = null
    private var mCancelCollectedCall: Call<String>? = null
    /**
     * Collected state shown on tv_collect; it decides whether collect() sends the add or the
     * delete request.
     */
    private var isCollected = false
    /**
     * Status bar height returned while the top inset is applied to the toolbar.
     */
    private var sysNavBar = 0
    private var toolBarPositionY = 0
    private var shareDialog: ShareDialog? = null
    /**
     * Created once and reused on later shares, unlike shareDialog, which is rebuilt on each share.
     */
    private var multipleCardDialog: MultipleCardsShareDialog? = null
    /**
     * Built in setTopContainerInfo from the detail reply; shareAction does nothing while it is
     * null.
     */
    private var shareInfo: ShareInfo? = null
    override fun getContentId(): Int {
        return R.layout.activity_excellent_course_list
    }

    /**
     * Registers for bus events before building the views; the first detail request starts later,
     * in onResume.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        initView()
    }

    /**
     * Reloads on every resume, so coming back from payment or playback refreshes rights, prices
     * and collect state.
     */
    override fun onResume() {
        super.onResume()
        loadCourseResource()
    }

    private fun initView() {

        // A missing extra gives 0, and that 0 is then sent as the course id.
        resId = intent.getIntExtra(KEY_ID, 0)

        this.sysNavBar = toolbar_ex.applyTopInsetAndGetStatusBarHeight()
        // All lateinit views are assigned inside this block, and the tab setup after it reads
        // tabLayout and pager, so mHelper must be non-null here.
        mHelper?.let { helper ->
            contentContainer =
                helper.getView(R.id.content_container)
            topContainer =
                helper.getView(R.id.top_container)
            contentContainer =
                helper.getView(R.id.content_container)
            statusLayout =
                helper.getView(R.id.status_layout)
            actionContainer =
                helper.getView(R.id.action_container)
            preHolder =
                helper.getView(R.id.pre_holder)
            playback =
                helper.getView(R.id.playback)
            titleView =
                helper.getView(R.id.title)
            giftView =
                helper.getView(R.id.gift_iv)
            countView =
                helper.getView(R.id.learn_count)
            tabLayout =
                helper.getView(R.id.tab_layout)
            pager =
                helper.getView(R.id.pager)
            layoutLoading =
                helper.getView(R.id.layout_loading)
            goBuyView =
                helper.getView(R.id.go_buy)
            // The loading overlay stays until handleProtocol or handleError hides it.
            layoutLoading.visibility = View.VISIBLE
            // Retry from the error or empty state repeats the same detail request.
            statusLayout.setReTry(Runnable {
                loadCourseResource()
            })
            // Playing needs login first; playCourse then decides between playback and the buy tip.
            helper.setClick(R.id.playback, View.OnClickListener {
                if (checkLoginOrBind()) {
                    playCourse()
                }
            })
            helper.setClick(R.id.presentation, View.OnClickListener {
                // AntiShakeUtil filters rapid repeated taps before the login check runs; the page
                // opened is the H5 give-away page for this course id.
                if (!AntiShakeUtil.isInvalidClick(
                        helper.getView(R.id.presentation)
                    ) && checkLoginOrBind()
                ) {
                    WebActivity.open(
                        this,
                        Urls.BASE_URL_H5_NO_SLASH + "/giveAway/" + resId + "/2"
                    )
                }
            })
            helper.setClick(R.id.go_buy, View.OnClickListener {
                if (!AntiShakeUtil.isInvalidClick(
                        helper.getView(R.id.go_buy)
                    ) && checkLoginOrBind()
                ) {

                    goPay()
                }
            })
            helper.setClick(R.id.tv_collect, View.OnClickListener {
                if (checkLoginOrBind()) {
                    collect()
                }
            })
            helper.setClick(R.id.share_iv, View.OnClickListener {
                shareAction()
            })
            helper.setClick(R.id.gift_iv, View.OnClickListener {
                if (!AntiShakeUtil.isInvalidClick(
                        helper.getView(R.id.gift_iv)
                    ) && checkLoginOrBind()
                ) {

                    WebActivity.open(
                        this,
                        Urls.BASE_URL_H5_NO_SLASH + "/giveAway/" + resId + "/2"
                    )
                }
            })
        }
        // One tab per entry of course_names; setupWithViewPager below ties tab selection to the
        // pager pages.
        val courses = resources.getStringArray(R.array.course_names)
        for (name in courses) {
            tabLayout.addTab(tabLayout.newTab().setText(name))
        }
        // The adapter receives the names again in handleProtocol, together with the isRights
        // value.
        courseListPageAdapter = CourseListPageAdapter(supportFragmentManager)
        pager.adapter = courseListPageAdapter
        pager.currentItem = 0
        tabLayout.addOnTabSelectedListener(this)
        tabLayout.setupWithViewPager(pager)

    }

    fun playCourse() {

        // Looks only at the first child of the first chapter. For example, playPower 2 or 3 opens
        // the video detail for that chapter, while 1 or any other value shows the buy tip. Nothing
        // happens when there is no chapter or the first chapter has no children.
        mediaModel?.let {
            if (it.chapterList != null && it!!.chapterList!!.size > 0) {

                var childs: List<Chapter>? = null
                mediaModel?.let {

                    childs = it?.chapterList?.get(0)?.childChapterList
                }
                if (childs != null && childs!!.size > 0) {
                    val chapter = childs!!.get(0)
                    chapter?.let {
                        if (it!!.playPower == 2 || it!!.playPower == 3) {
                            VideoPlayDetailActivity.open(
                                this,
                                "" + it!!.resourceId,
                                it!!.id
                            )
                        } else {
                            popBuyTip()
                        }
                    }
                }
            }
        }


    }

    internal fun goPay() {
        // Builds an order for this course id with order type ORDER_TYPE_RESOURCE passed by
        // ordinal; the other positional values are fixed as written.
        val param = OrderParam(
            resId,
            3,
            0.0,
            1,
            0,
            0,
            0,
            0,
            0,
            OrderType.ORDER_TYPE_RESOURCE.ordinal
        )

        PayActivity.open(this, param)
    }


    private fun loadCourseResource() {
        // Storing the call lets handleProtocol and handleError tell this reply apart from others
        // on the bus. The query holds the course id and a set of flags, each set to 1.
        call =
            Requestor.Media.getCourseVideoDetails(
                "cont/resource/get/v2",
                hashMapOf(
                    "chapterPlayPowerQ" to 1, "chapterProgressQ" to 1,
                    "chapterQ" to 1, "collectCountQ" to 1,
                    "commentCountQ" to 1, "id" to resId as Any,
                    "productProgressQ" to 1,
                    "rightsQ" to 1, "viewCountQ" to 1
                )
            )
    }

    fun collect() {
        // Chooses delete or add from isCollected. The state flips only when the matching success
        // event arrives, so a failed request leaves it unchanged.
        if (checkLoginOrBind()) {
            if (isCollected) {
                mCancelCollectedCall = Requestor.Media.cancelCollectAction(
                    "cont/collect/delete/1/"+resId
                )
            } else {
                mCollectedCall =
                    Requestor.Media.collectAction("cont/collect/add", resId, 1)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.MediaModel) {
        // Acts only on a reply that passes needHandle for the detail call.
        if (!ret.needHandle(call)) return
        layoutLoading.visibility = View.GONE
        mediaModel = ret
        if (ret != null) {
            statusLayout.visibility = View.GONE
            contentContainer.visibility = View.VISIBLE
            setTopContainerInfo()
            // Saves the rich text and the chapter list to preferences under course_rich and
            // course_datas.
            AndroidKit.setPreference("course_rich", ret.content)
            AndroidKit.saveObjectArrayList(ret.chapterList, "course_datas")
            val names = resources.getStringArray(R.array.course_names)
            // Passes the isRights value to the adapter together with the tab names.
            courseListPageAdapter?.let {
                it!!.updateName(
                    names,
                    mediaModel?.isRights!!
                )
            }
        } else {
            statusLayout.visibility = View.VISIBLE
            contentContainer.visibility = View.GONE
            statusLayout.switchStatus(Status.EMPTY)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.CollectModel) {
        // Only the reply to the pending add request counts; the field is then cleared to show that
        // no add request is pending.
        if (!ret.needHandle(mCollectedCall)) return
        mCollectedCall = null
        isCollected = true
        mHelper?.let {
            it!!.setSelect(isCollected, R.id.tv_collect)
        }
        ToastEx.show(resources.getString(R.string.collect_success))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.DeleteCollectModel) {
        if (!ret.needHandle(mCancelCollectedCall)) return
        mCancelCollectedCall = null
        isCollected = false
        mHelper?.let {
            it!!.setSelect(isCollected, R.id.tv_collect)
        }
        ToastEx.show(resources.getString(R.string.collect_cancel))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        // Each pending call is checked in turn. Only an error on the detail request changes the
        // screen, switching it to the error state, whose retry repeats loadCourseResource.
        if (error.needHandle(mCancelCollectedCall)) {
            mCancelCollectedCall = null
        }
        if (error.needHandle(mCollectedCall)) {
            mCollectedCall = null
        }
        if (error.needHandle(call)) {
            layoutLoading.visibility = View.GONE
            statusLayout.visibility = View.VISIBLE
            contentContainer.visibility = View.GONE
            statusLayout.switchStatus(Status.ERROR)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleBuyTip(param: BuyCourseParam) {
        popBuyTip()
    }

    private fun popBuyTip() {
        if (mediaModel != null) {
            // The dialog label is memberPrice followed by a fixed suffix, so a memberPrice of 99
            // gives a label starting with 99. The dialog's buy action returns through toPayUi.
            val price = StringBuilder().append(mediaModel!!.memberPrice).append("元 购买")
                .toString()
            val dialog = CourseLockTipDialog.newInstance(price)
            dialog.courseLockListener = this@ExcellentCourseListActivity
            dialog.show(this)
        }
    }

    private fun setTopContainerInfo() {
        if (mediaModel != null) {
            // The cover falls back to bgImage and then to an empty string, with ic_default_audio
            // as the placeholder.
            ImageUtil.setImage(
                null, this, null, preHolder,
                mediaModel?.cover ?: mediaModel?.bgImage ?: "", R.drawable.ic_default_audio
            )
            titleView.text =
                if (mediaModel!!.title == null) "" else mediaModel!!.title
            countView.text = StringBuilder().append(mediaModel!!.viewCount).append("人已学习")
                .toString()
            toolbar_ex.setTitle(if (mediaModel!!.title == null) "" else mediaModel!!.title)
            // The toolbar back button runs the same title-event step as the back key in onKeyDown
            // before finishing.
            toolbar_ex.setClickedBackListener(object : ToolBarEx.ClickedBackListener {
                override fun clickedBack() {
                    postModifyTitle()
                    finish()
                }
            })
            // isRights 0 shows the buy bar and hides the gift icon; any other value does the
            // reverse.
            if (mediaModel != null && mediaModel?.isRights == 0) {
                actionContainer.visibility = View.VISIBLE
                giftView.visibility = View.GONE
                val memberInfo = FunctionHelper.getObjectMemberInfo()
                // Inside members see memberPrice, and everyone else sees price, including when no
                // member info is stored. For example, with price 199 and memberPrice 99, the
                // button shows 99 only for an inside member.
                goBuyView.text =
                    if (memberInfo != null) if (memberInfo!!.isInsideMember) StringBuilder().append(
                        mediaModel!!.memberPrice
                    ).append("元  立即购买").toString() else StringBuilder().append(
                        mediaModel!!.price
                    ).append("元  立即购买").toString() else StringBuilder().append(mediaModel!!.price).append(
                        "元  立即购买"
                    ).toString()
            } else {
                actionContainer.visibility = View.GONE
                giftView.visibility = View.VISIBLE
            }
            // Resyncs the collected state from the server on each detail reply; only isCollect 1
            // counts as collected.
            isCollected = mediaModel!!.isCollect!! == 1
            mHelper?.let {
                it!!.setSelect(isCollected, R.id.tv_collect)
            }
            // Share data uses the first chapter and its first child; getOrNull yields null rather
            // than throwing when these lists are short.
            shareInfo = ShareInfo(
                mediaModel?.title,
                mediaModel?.subtitle,
                mediaModel?.cover,
                mediaModel?.chapterList?.getOrNull(0)?.title,
                mediaModel?.chapterList?.getOrNull(0)?.childChapterList?.getOrNull(0)?.id,
                mediaModel?.id, 0,
                mediaModel?.leftNum,
                mediaModel?.columnFirId!!,
                0,
                mediaModel?.shareImage ?: ""
            )
        }
    }

    private fun postModifyTitle() {
        // The flag is cleared before posting, so ModifyTitle goes out only once each time the flag
        // is set, even if both back paths run.
        if (AndroidKit.getBoolPreference("record_member", false)) {
            AndroidKit.setPreference("record_member", false)
            EventBusUtil.post(ModifyTitle())
        }
    }

    /**
     * The tab callbacks are empty; page switching comes from setupWithViewPager.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    fun shareAction() {
        if (shareInfo != null) {
            // share_type is set to 0 in preferences before either dialog opens.
            AndroidKit.setPreference("share_type", 0)
            // A non-empty resBackgroundImage picks the multi-card dialog, otherwise the plain
            // share dialog is used; either one is shown only when it is not already showing.
            if (!TextUtils.isEmpty(shareInfo!!.resBackgroundImage)) {
                if (multipleCardDialog == null) {
                    multipleCardDialog = MultipleCardsShareDialog.newInstance(
                        shareInfo,
                        MultipleCardsShareDialog.ShareType.Share.ordinal
                    )
                }
                if (!(multipleCardDialog != null && multipleCardDialog!!.isShow)) {
                    if (multipleCardDialog != null) multipleCardDialog!!.show(this)
                }
            } else {
                shareDialog = ShareDialog.newInstance(
                    shareInfo,
                    shareType = ShareDialog.ShareType.Share.ordinal
                )
                if (!(shareDialog != null && shareDialog!!.isShow)) {
                    if (shareDialog != null) shareDialog!!.show(this)
                }
            }
        }
    }

    /**
     * Buy action from the lock dialog; it goes to payment only after the login check.
     */
    override fun toPayUi() {
        if(checkLoginOrBind()){
            goPay()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Reacts to the back key only; the event is still passed on, so the usual back handling
        // runs.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            postModifyTitle()
        }

        return super.onKeyDown(keyCode, event)
    }
}
