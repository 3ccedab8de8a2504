/*
 * Shows an invite leaderboard for one live item. The live id and share info come in through the
 * intent, and the ranking is fetched ten rows at a time, with each page appended when the scroll
 * view reaches its bottom. The Call for each request is kept in rankingCall. Each bus handler acts
 * only on an event for which needHandle(rankingCall) is true, then clears it, which is what allows
 * the next page to be requested. An accepted result also fills the viewer's own header row with
 * rank, invite count and points.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.RankAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.dialog.MultipleCardsShareDialog
import com.pelbefen.century.dialog.RankRuleDialog
import com.pelbefen.century.dialog.ShareDialog
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.RankInfo
import com.pelbefen.century.model.RankingModel
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.EmojiUtil
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.MarqueTextView
import com.pelbefen.century.widget.ToolBarEx

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

class PointRankActivity : BaseActivity() {

    /**
     * The preference is read once, when the activity object is constructed. Its JVM accessors are
     * renamed so that they do not override the framework's hidden Context.getUserId().
     */
    @get:JvmName("getRankUserId")
    @set:JvmName("setRankUserId")
    var userId: Int = AndroidKit.getIntPreference("user_id", 0)

    /**
     * Read from the KEY_LIVE_ID extra in initView (default 0) and sent as the targetId filter of
     * every ranking request.
     */
    private var liveId: Int = 0
    /**
     * Set from the intent in initView and may be null. Null hides the rule button and makes the
     * invite button use the plain share dialog.
     */
    protected var shareInfo: ShareInfo? = null

    private lateinit var mRankAdapter: RankAdapter

    private val mRuleView by lazy { findViewById<TextView>(R.id.rule_tv) }
    private val mPointInviteView by lazy { findViewById<TextView>(R.id.point_invite_friend) }

    private val mRankRecyclerView by lazy { findViewById<RecyclerView>(R.id.rank_recyclerview) }

    /**
     * Created on the first invite click, so it gets shareInfo as it is at that moment; later
     * changes to shareInfo do not reach it.
     */
    private val shareDialog: ShareDialog by lazy {
        ShareDialog.newInstance(
            shareInfo, null
            , ShareDialog.ShareType.Live.ordinal
        )
    }

    private val multipleCardDialog: MultipleCardsShareDialog by lazy {
        MultipleCardsShareDialog.newInstance(
            shareInfo,
            ShareDialog.ShareType.Live.ordinal
        )
    }

    /**
     * Only opened from the rule view, which is visible only when forwardImage is non-empty, so
     * that click never reaches the empty-string fallback.
     */
    private val rankRuleDialog: RankRuleDialog by lazy { RankRuleDialog.newInstance(shareInfo?.forwardImage?:"") }

    private val mRankStateView by lazy { findViewById<TextView>(R.id.rank_state) }
    private val mAvatarView by lazy { findViewById<HYImageView>(R.id.user_avatar) }
    private val mUserNameView by lazy { findViewById<TextView>(R.id.user_name) }
    private val mInviteNumView by lazy { findViewById<TextView>(R.id.invite_number) }
    private val mPointNumView by lazy { findViewById<TextView>(R.id.point_number) }
    private val mTopBackView by lazy { findViewById<ImageView>(R.id.top_bg) }
    private val mEmptyLayout by lazy { findViewById<FrameLayout>(R.id.empty_layout) }
    private val mScrollLayout by lazy { findViewById<NestedScrollView>(R.id.scroll_view) }
    private val mLoadingLayout by lazy { findViewById<LinearLayout>(R.id.load_state) }
    private val mSwitcherView by lazy { findViewById<MarqueTextView>(R.id.switcher) }

    /**
     * One-based page index sent as pageNum. The scroll listener raises it before a next-page
     * request, and the error handler steps it back.
     */
    private var currentPage: Int = 1
    /**
     * Page count from the last accepted result. It stays 0 until the first result arrives, which
     * blocks paging until then.
     */
    private var totalPages: Int = 0

    /**
     * Rows gathered across pages; the adapter is handed this same list after each result.
     */
    private var rankList: ArrayList<RankInfo> = arrayListOf()

    var upRank = false


    /**
     * With inJustDecodeBounds set, decodeResource fills only outWidth and outHeight in options and
     * allocates no pixels, so the drawable's size is read cheaply.
     */
    fun getDrawableRealInfo(drawable: Int): kotlin.Pair<Int, Int> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(resources, drawable, options)
        return kotlin.Pair<Int, Int>(options.outWidth, options.outHeight)
    }

    /**
     * initView must run before the first request, because it sets liveId from the intent.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        val toolBarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolBarEx.doOnApplyWindowInsets()
        initView()
        getRankingRequest()
    }

    /**
     * Non-null while a request is pending. The scroll listener will not page while it is set, and
     * both handlers compare incoming events against it.
     */
    protected var rankingCall: Call<String>? = null

    /**
     * The body holds an eqParamMap with targetId (the live id as a string) and type "0", plus
     * pageNum and a fixed pageSize of 10. The loading layout shown here is hidden by either
     * handler.
     */
    private fun getRankingRequest() {
        mLoadingLayout.visibility = View.VISIBLE
        var params = HashMap<String, Any>()
        var eqParamMap = HashMap<String, String>()
        eqParamMap["targetId"] = liveId.toString()
        eqParamMap["type"] = "0"
        params["eqParamMap"] = eqParamMap
        params["pageNum"] = currentPage
        params["pageSize"] = 10
        rankingCall = Requestor.Media.getRankingPage("forward/register/ranking/page", params)
    }

    private fun initView() {
        liveId = intent.getIntExtra(KEY_LIVE_ID, 0)
        shareInfo = intent.getSerializableExtra(EXTRA_SHARE_INFO) as ShareInfo?
        findViewById<ToolBarEx>(R.id.toolbar_ex).apply {
            setBackTint()
        }
        mRuleView.visibility = if (TextUtils.isEmpty(shareInfo?.forwardImage)) View.GONE else View.VISIBLE
        // The isShow check keeps repeated taps from showing the dialog again while it is already
        // showing.
        mRuleView.setOnClickListener { if (!rankRuleDialog.isShow()) rankRuleDialog.show(this) }
        // Stores share_type 2 before opening. A non-empty resBackgroundImage selects the
        // multi-card dialog; otherwise the plain share dialog is used.
        mPointInviteView.setOnClickListener {
            AndroidKit.setPreference("share_type", 2)
            if (!TextUtils.isEmpty(shareInfo?.resBackgroundImage)) {
                if (!multipleCardDialog.isShow()) multipleCardDialog.show(this)
            } else {
                if (!shareDialog.isShow()) shareDialog.show(this)
            }
        }
        mRankRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@PointRankActivity)
            mRankAdapter = RankAdapter(this@PointRankActivity)
            adapter = mRankAdapter
        }

        // Load the next page once the scroll view reaches its bottom
        mScrollLayout.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            val view = v!!.getChildAt(0) as View
            // This is how far the content can scroll. With a 2400px child in an 1800px scroll
            // view, offset is 600, and the check below fires only when scrollY equals exactly 600.
            val offset = view.getMeasuredHeight() - v.getMeasuredHeight()
            // totalPages > 0 means the first page has arrived, currentPage < totalPages stops
            // paging at the last page, and rankingCall == null prevents a second request while one
            // is pending.
            if (scrollY == offset && totalPages > 0 && currentPage < totalPages && rankingCall == null) {
                currentPage++
                getRankingRequest()
            }
        })

        mSwitcherView.text = resources.getString(R.string.ad_content_tip)

        setBack()
    }

    private fun setBack() {
        val screenWidth = DeviceUtil.getScreenWidth(this)
        val drawableRealInfo = getDrawableRealInfo(R.drawable.ic_rank_bg)
        val topBackLp = mTopBackView.layoutParams as RelativeLayout.LayoutParams
        topBackLp.width = screenWidth
        // Keeps the background's aspect ratio at full screen width. For example, a 750x400 image
        // on a 1080px screen gives 1f * 1080 * 400 / 750 = 576; the leading 1f makes the
        // arithmetic float.
        topBackLp.height = (1f * screenWidth * drawableRealInfo.second / drawableRealInfo.first).toInt()
        mTopBackView.layoutParams = topBackLp
    }

    override fun getContentId(): Int {
        return R.layout.activity_point_rank
    }

    companion object {
        const val KEY_LIVE_ID: String = "id"
        const val EXTRA_SHARE_INFO = "share_info"

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen. The return value is
         * whatever IntentHelper.OpenIntent reports.
         */
        @JvmStatic
        fun open(context: Context, liveId: Int, shareInfo: ShareInfo): Boolean {
            val intent = Intent(context, PointRankActivity::class.java).apply {
                putExtra(KEY_LIVE_ID, liveId)
                putExtra(EXTRA_SHARE_INFO, shareInfo)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context, intent)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: RankingModel) {
        if (model.needHandle(rankingCall)) {
            rankingCall = null
            mLoadingLayout.visibility = View.GONE
            // Updated on every accepted result, so the paging limit follows the server's latest
            // count.
            totalPages = model.pages
            // A null or empty list hides the recycler view and shows the empty layout, whatever
            // page was requested.
            if (model.list != null && model.list.size > 0) {
                mRankRecyclerView.visibility = View.VISIBLE
                mEmptyLayout.visibility = View.GONE
                // Page 1 replaces the gathered rows; later pages are appended.
                if (currentPage == 1) {
                    rankList.clear()
                }
                rankList.addAll(model.list)
                mRankAdapter.updateRankList(rankList)
            } else {
                mRankRecyclerView.visibility = View.GONE
                mEmptyLayout.visibility = View.VISIBLE
            }
            // The viewer's own entry arrives with each result; when it is null, the header keeps
            // its previous values.
            if (model.statInfoMap != null) {
                setOwnRanking(model.statInfoMap!!)
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(rankingCall)) {
            rankingCall = null
            // Undoes the scroll listener's increment, so the same page is requested again the next
            // time the bottom is reached. Page 1 is left unchanged.
            if (currentPage > 1) currentPage--
            mLoadingLayout.visibility = View.GONE
        }
    }

    private fun setOwnRanking(rankInfo: RankInfo) {

        // A rownum above 5 is shown as text, 0 shows a fixed label, and 1 to 5 clear the text and
        // use a badge drawable as the background. A negative rownum also reaches the last branch,
        // where the when yields null and the background is cleared.
        if (rankInfo.rownum > 5) {
            mRankStateView.text = rankInfo.rownum.toString()
        } else if (rankInfo.rownum == 0) {
            mRankStateView.text = "未上榜"
        } else {
            mRankStateView.text = ""
            val drawable = when (rankInfo.rownum) {
                1 -> {
                    resources.getDrawable(R.drawable.ic_rank_1)
                }
                2 -> {
                    resources.getDrawable(R.drawable.ic_rank_2)
                }
                3 -> {
                    resources.getDrawable(R.drawable.ic_rank_3)
                }
                4 -> {
                    resources.getDrawable(R.drawable.ic_rank_4)
                }
                5 -> {
                    resources.getDrawable(R.drawable.ic_rank_5)
                }
                else -> null
            }
            mRankStateView.setBackgroundDrawable(drawable)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mRankStateView.background = drawable
            } else {
                mRankStateView.setBackgroundDrawable(drawable)
            }
        }

        // The button label depends on whether the viewer has invited anyone yet (num > 0).
        mPointInviteView.text = if (rankInfo.num > 0) ("继续邀请好友") else "立即邀请好友"
        mUserNameView.text = EmojiUtil.hideSensitiveChar(rankInfo.userNickName)
        // For num 12, spanStr is "12人", which has length 3. Both spans therefore cover index 2 to
        // 3, only the unit character, which is shrunk to two thirds size and recoloured.
        val spanStr = rankInfo.num.toString() + "人"
        val spanText = SpannableStringBuilder(spanStr)
        spanText.setSpan(RelativeSizeSpan(0.66666667f), spanStr.length - 1, spanStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#988A8A")), spanStr.length - 1, spanStr.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        mInviteNumView.text = spanText
        // Appending "" only converts points to a String.
        mPointNumView.text = rankInfo.points.toString() + ""
        ImageUtil.setImage(null, this, null, mAvatarView, rankInfo.userHeadImgUrl, R.drawable.ic_girl)
    }

}
