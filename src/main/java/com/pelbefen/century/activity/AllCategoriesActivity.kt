/*
 * Hosts one category listing screen, choosing the listing fragment, the toolbar title and the
 * label chips from the type and label id carried in the launching Intent. parsePair copies those
 * extras into mAction and mLabel, and init runs configToolbar, which calls it, before
 * initLabelView and jumpFragment, which depend on them. handleProtocol fills the horizontal label
 * chips from LabelData events. Taps on a chip come back through labelSelected, and choices in the
 * two popup windows come back through onSelected. Both route the new value to the fragment
 * currently placed for mAction, which is found by its class-name tag.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.adapter.MainLabelAdapter
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.fragment.OnlineSeeFragment
import com.pelbefen.century.fragment.QualityCourseFragment
import com.pelbefen.century.fragment.categories.BaseCategoriesFragment
import com.pelbefen.century.fragment.categories.CategoriesGeneralFragment
import com.pelbefen.century.fragment.categories.DailyVisionFragment
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.popwindow.CategoriesSelectedWindow
import com.pelbefen.century.utils.ColorUtil
import com.pelbefen.century.widget.ToolBarEx

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

// 全部分类页面
class AllCategoriesActivity : SwitchBaseActivity() , MainLabelAdapter.OnLabelSelectedListener,
    CategoriesSelectedWindow.OnCategoriesSelectedListener {

    /**
     * Launch helpers and the constants shared by the intent extras, the popup windows and the
     * fragments.
     */
    companion object {

        /**
         * parsePair sets need2Main when this type arrives, and no fragment is placed for it.
         */
        const val CATEGORIES_TO_MAIN = "categories_to_main"

        /**
         * The CATEGORIES_* values select the fragment in jumpFragment, the title in
         * parseTitleContent and the routing in labelSelected. CATEGORIES_NONE matches none of
         * them, so it leaves the container empty and the title blank.
         */
        const val CATEGORIES_QUALITY_COURSE = "categories_quality_course" // 精品课程
        const val CATEGORIES_WEEKLY_LISTEN_BOOK = "categories_weekly_listen_book" // 每周听书
        const val CATEGORIES_CASE_STUDY = "categories_case_study" // 案例研究
        const val CATEGORIES_VISION_TODAY = "categories_vision_today" // 今日视野
        const val CATEGORIES_HOT_SPOT = "categories_hot_spot" // 热门看
        const val CATEGORIES_TYPE = "categories_type"
        const val CATEGORIES_NONE = "categories_none"

        // ==========  筛选的tag ==========
        const val SORT_NAME_ALL = "sort" // 全部
        const val SORT_NAME_HOT = "viewCount" // 最热
        const val SORT_NAME_LATEST = "createTime" // 最新

        /**
         * Display texts from the sort window, which updateHotLabel turns into the SORT_NAME_*
         * field names sent to the fragment.
         */
        const val STRING_ALL = "全部"
        const val STRING_HOT = "热门"
        const val STRING_LATEST = "最新"

        /**
         * LABEL_RECOMMEND and LABEL_ALL are sentinel ids for the two chips the activity adds in
         * front of the server labels. They never come from the server list.
         */
        const val KEY_LABEL_ID = "label_id"
        const val LABEL_RECOMMEND = -2
        const val LABEL_ALL = -1

        const val FILTER_COMMON_ALL = 0

        // ======== 精品课程 筛选条件 =============
        const val RIGHT_TYPE_FREE = 1 // 免费
        /**
         * updateChargeLabel maps the charge texts to these codes and sends 0 when the text matches
         * none of them.
         */
        const val RIGHT_TYPE_MEMBER_FREE = 2 // 会员免费
        const val RIGHT_TYPE_MEMBER_DISCOUNT = 3 // 会员折扣

        /**
         * Course texts from the filter window, which updateCourseLabel maps to the ColumnFirId
         * values below.
         */
        const val STRING_MUST_LISTEN_DAILY = "今日视野"
        const val STRING_WEEKLY_LISTENING = "每周听书"
        const val STRING_CASE_STUDY = "案例研究"
        const val STRING_FREE_KNOWLEDGE = "热门看"
        const val STRING_QUALITY_COURSE = "精品课程"

        // ================ 筛选返回 columnFirId ================
        const val ColumnFirId_Must_Listen_Daily = 1
        /**
         * Column ids passed to the fragments' newInstance and to updateCourseLabel. Unmatched
         * course text becomes 0.
         */
        const val ColumnFirId_Weekly_Listening = 2
        const val ColumnFirId_Case_Study = 3
        const val ColumnFirId_Free_knowledge = 4
        const val ColumnFirId_Quality_Course = 5

        // ======================== 筛选相关 ===========================
        const val STRING_MEMBER_FREE = "会员免费"
        const val STRING_FREE = "免费"
        const val STRING_MEMBER_DISCOUNT = "会员折扣"

        @JvmStatic
        fun open(context: Context?) {
            openToType(context, CATEGORIES_NONE)
        }

        @JvmStatic
        fun openToMain(context: Context?) {
            openToType(context, CATEGORIES_TO_MAIN)
        }

        @JvmStatic
        fun openToType(context: Context?, type: String?): Boolean {
            val intent = Intent(context, AllCategoriesActivity::class.java)
            intent.putExtra(CATEGORIES_TYPE, type)
            return IntentHelper.OpenIntent(context, intent)
        }

        @JvmStatic
        fun openToType(context: Context?, type: String?, label: String): Boolean {
            val intent = Intent(context, AllCategoriesActivity::class.java)
            intent.putExtra(CATEGORIES_TYPE, type)
            intent.putExtra(KEY_LABEL_ID, label.toIntOrNull() ?: -1)
            return IntentHelper.OpenIntent(context, intent)
        }

        @JvmStatic
        fun openToType(context: Context?, type: String?, label: Int, needFlag: Boolean = false): Boolean {
            val intent = Intent(context, AllCategoriesActivity::class.java)
            intent.putExtra(CATEGORIES_TYPE, type)
            intent.putExtra(KEY_LABEL_ID, label)
            if (needFlag) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    /**
     * Adapter of the horizontal label chips. It is created in initLabelView and refilled by
     * configLabelLayout.
     */
    private var labelAdapter: MainLabelAdapter? = null
    /**
     * Sort window opened from tv_popular. filterWindow is the second instance, built with true and
     * opened from tv_filter.
     */
    private var popularWindow: CategoriesSelectedWindow? = null
    private var filterWindow: CategoriesSelectedWindow? = null

    /**
     * Raw labels from the last successful LabelData event, kept without the sentinel chips.
     */
    private var labelList: ArrayList<LabelInfo> = ArrayList()
    private var labelCall: Call<String>? = null
    /**
     * Both mAction and mLabel are overwritten by every parsePair call, including the one inside
     * getBaseCategoriesFragment.
     */
    private var mAction: String? = ""
    private var mLabel: Int = LABEL_ALL
    private var need2Main: Boolean = false

    override fun init(savedInstanceState: Bundle?) {
        // Subscribes before the request is made, so handleProtocol can receive the label list.
        // configToolbar must run before initLabelView and jumpFragment because its parsePair call
        // is what fills mAction.
        register_bus()

        loadLabelRequest()

        configToolbar()

        initLabelView()

        jumpFragment(mAction)
    }

    override fun onResume() {
        super.onResume()

        println("TAG  AllCategoriesActivity  ->  onResume <- ")
    }

    private fun loadLabelRequest() {
        // Only stores the returned Call. The chips are filled when handleProtocol receives a
        // LabelData event.
        labelCall = Requestor.Found.getLabelListInfo("label/list", HashMap<String, Any>())
    }

    private fun initLabelView() {
        val mask = findViewById<FrameLayout>(R.id.categories_container)
        // The container's foreground acts as a dim overlay. Alpha 0 hides it, and the click
        // handlers below raise it to 125 of 255 while a window is open.
        mask.foreground.alpha = 0

        val recyclerView = findViewById<RecyclerView>(R.id.label_recylerview)
        recyclerView.run {
            layoutManager = LinearLayoutManager(this@AllCategoriesActivity, LinearLayoutManager.HORIZONTAL, false)

            // Spacing in pixels for SpaceItemDecoration, keyed by side: 12dp above and below each
            // chip and 5dp at each side.
            val decor = HashMap<String, Int>().apply {
                put("top_decoration", resources.getDimension(R.dimen.dp_12).toInt())
                put("bottom_decoration", resources.getDimension(R.dimen.dp_12).toInt())
                put("left_decoration", resources.getDimension(R.dimen.dp_5).toInt())
                put("right_decoration", resources.getDimension(R.dimen.dp_5).toInt())
            }
            addItemDecoration(SpaceItemDecoration(decor))

            // parsePair().second is mLabel, so the chip passed in through the Intent starts out
            // selected.
            labelAdapter = MainLabelAdapter(this@AllCategoriesActivity, parsePair().second).apply {
                labelListener = this@AllCategoriesActivity
            }

            adapter = labelAdapter
        }

        popularWindow = CategoriesSelectedWindow(this, false).apply {
            onCategoriesSelectedListener = this@AllCategoriesActivity
        }
        // Tapping outside either window only clears the dim. The click handlers are the other
        // place that sets it.
        popularWindow?.outsideCloseListener = (object: CategoriesSelectedWindow.OnOutsideCloseListener {
            override fun outsideClose() {
                findViewById<FrameLayout>(R.id.categories_container).foreground.alpha = 0
            }
        })
        
        filterWindow = CategoriesSelectedWindow(this, true)
        // Except for the weekly-listen-with-label case, the course-type row is hidden and preset
        // from getPositionByType, so the filter then shows only charge options.
        if(!isAccessFromLabel()) {
            filterWindow?.hideCourseTypeLayout()
            filterWindow?.getCourseAdapter()?.updateLabel(getPositionByType())
        }
        filterWindow?.onCategoriesSelectedListener = this@AllCategoriesActivity
        filterWindow?.outsideCloseListener = (object: CategoriesSelectedWindow.OnOutsideCloseListener {
            override fun outsideClose() {
                findViewById<FrameLayout>(R.id.categories_container).foreground.alpha = 0
            }
        })

        val tvPopular = findViewById<TextView>(R.id.tv_popular)
        // Only one window is open at a time: the other is dismissed first, then this one toggles,
        // with the dim following its state.
        tvPopular.setOnClickListener {
            if (filterWindow?.isShowing!!) {
                filterWindow?.dismiss()
            }

            if (!popularWindow?.isShowing!!) {
                val mask = this.findViewById<FrameLayout>(R.id.categories_container)
                mask.foreground.alpha = 125

                popularWindow?.show(findViewById(R.id.tv_popular))
            } else {
                val mask = this.findViewById<FrameLayout>(R.id.categories_container)
                mask.foreground.alpha = 0

                popularWindow?.dismiss()
            }
        }

        val tvFilter = findViewById<TextView>(R.id.tv_filter)
        tvFilter.setOnClickListener {
            if (popularWindow?.isShowing!!) {
                popularWindow?.dismiss()
            }

            if (!filterWindow?.isShowing!!) {
                val mask = this@AllCategoriesActivity.findViewById<FrameLayout>(R.id.categories_container)
                mask.foreground.alpha = 125

                filterWindow?.show(findViewById(R.id.tv_filter))
            } else {
                val mask = this@AllCategoriesActivity.findViewById<FrameLayout>(R.id.categories_container)
                mask.foreground.alpha = 0

                filterWindow?.dismiss()
            }
        }

    }

    private fun isAccessFromLabel(): Boolean {
        // True only for CATEGORIES_WEEKLY_LISTEN_BOOK with a label other than -1. For example,
        // openToType(ctx, CATEGORIES_WEEKLY_LISTEN_BOOK, 7) gives true, and so does
        // LABEL_RECOMMEND (-2).
        return mAction == CATEGORIES_WEEKLY_LISTEN_BOOK && !mLabel.equals(-1)
    }

    /**
     * Public entry that moves the chip selection without routing anything to a fragment.
     */
    fun updateLabelSelectedById(labelId: Int) {
        labelAdapter?.updateInitLabelId(labelId)
    }

    private fun getPositionByType(): Int {
        // Position handed to the course adapter's updateLabel. These numbers differ from the
        // ColumnFirId of the same type; for example, CATEGORIES_HOT_SPOT gives 2 while its column
        // id is 4.
        return when (mAction) {
            CATEGORIES_QUALITY_COURSE -> 5
            CATEGORIES_WEEKLY_LISTEN_BOOK -> 3
            CATEGORIES_CASE_STUDY -> 4
            CATEGORIES_VISION_TODAY -> 1
            CATEGORIES_HOT_SPOT -> 2
            else -> 0
        }
    }

    private fun updateLabelByTag(fragment: BaseCategoriesFragment?, label: Int) {
        // mLabel is updated even when no fragment is found, so a later jumpFragment or
        // isAccessFromLabel sees the new label.
        mLabel = label
        fragment?.updateLabel(label)
    }

    private fun updateHotLabelByTag(fragment: BaseCategoriesFragment?, label: String) {
        fragment?.updateHotLabel(label)
    }

    private fun updateCourseLabelByTag(fragment: BaseCategoriesFragment?, label: Int) {
        fragment?.updateCourseLabel(label)
    }

    private fun updateChargeLabelByTag(fragment: BaseCategoriesFragment?, label: Int) {
        fragment?.updateChargeLabel(label)
    }

    private fun resetLabelLayout() {
        // Used only for CATEGORIES_VISION_TODAY, where the extra recommend chip swaps back to
        // DailyVisionFragment in labelSelected.
        val newList = ArrayList<LabelInfo>().apply {
            add(LabelInfo(id = LABEL_RECOMMEND, name = resources.getString(R.string.recommend)))
            add(LabelInfo(id = LABEL_ALL, name = resources.getString(R.string.all)))

            addAll(labelList)
        }

        configLabelLayout(newList)
    }

    private fun configLabelLayout(labels: ArrayList<LabelInfo>) {
        labelAdapter?.swapData(labels)
    }

    private fun configToolbar() {
        findViewById<ToolBarEx>(R.id.toolbar_ex).doOnApplyWindowInsets()
        // Fills mAction before the title is chosen from it below.
        parsePair()

        findViewById<ToolBarEx>(R.id.toolbar_ex).setColorFilter(resources.getColor(R.color.black_03))
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitleSize(17)
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitle(parseTitleContent(mAction))
        ColorUtil.setImageDrawableFilter(findViewById<ToolBarEx>(R.id.toolbar_ex).getBackView(), resources.getColor(R.color.black))
    }

    override fun jumpFragment(type: String?) {
        // The option bar holding the sort and filter buttons is shown for every type except
        // CATEGORIES_VISION_TODAY.
        findViewById<FrameLayout>(R.id.fl_action_option).visibility = View.VISIBLE

        when (type) {
            CATEGORIES_QUALITY_COURSE -> replace(R.id.fl_fragment_management_container, QualityCourseFragment.newInstance(ColumnFirId_Quality_Course), false)
            // Passes the launch label and whether the screen was opened from a label, so the
            // fragment starts with that filter.
            CATEGORIES_WEEKLY_LISTEN_BOOK -> replace(R.id.fl_fragment_management_container, CategoriesGeneralFragment.newInstance(CATEGORIES_WEEKLY_LISTEN_BOOK, mLabel, isAccessFromLabel()), false)
            CATEGORIES_CASE_STUDY -> replace(R.id.fl_fragment_management_container, OnlineSeeFragment.newInstance(ColumnFirId_Case_Study), false)
            CATEGORIES_VISION_TODAY -> {
                findViewById<FrameLayout>(R.id.fl_action_option).visibility = View.GONE
                replace(R.id.fl_fragment_management_container, DailyVisionFragment.newInstance(), false)
            }
            CATEGORIES_HOT_SPOT -> replace(R.id.fl_fragment_management_container, OnlineSeeFragment.newInstance(ColumnFirId_Free_knowledge), false)
            else -> {}
        }
    }

    /**
     * Types with no entry, such as CATEGORIES_NONE and CATEGORIES_TO_MAIN, get an empty title.
     */
    private fun parseTitleContent(action: String?): String {
        return when (action) {
            CATEGORIES_QUALITY_COURSE -> resources.getString(R.string.quality_course)
            CATEGORIES_WEEKLY_LISTEN_BOOK -> if (isAccessFromLabel()) resources.getString(R.string.course_cate) else resources.getString(R.string.weekly_listen)
            CATEGORIES_CASE_STUDY -> resources.getString(R.string.case_study)
            CATEGORIES_VISION_TODAY -> resources.getString(R.string.daily_vision)
            CATEGORIES_HOT_SPOT -> resources.getString(R.string.hot_see)

            else -> ""
        }
    }

    /**
     * Rereads the Intent on every call. An extra that is absent leaves the current field value,
     * and a null or empty type resets both fields. For example, a null type with label 5 gives
     * (CATEGORIES_NONE, LABEL_ALL).
     */
    private fun parsePair(): Pair<String?, Int> {
        if(intent == null) {
            mAction = CATEGORIES_NONE
            mLabel = LABEL_ALL
            return Pair(mAction, mLabel)
        }

        if(intent.hasExtra(CATEGORIES_TYPE)) {
            mAction = intent.getStringExtra(CATEGORIES_TYPE)
        }
        
        if(intent.hasExtra(KEY_LABEL_ID)) {
            // The default LABEL_ALL means no label was passed.
            mLabel = intent.getIntExtra(KEY_LABEL_ID, LABEL_ALL)
        }
        
        if(TextUtils.isEmpty(mAction)) {
            mAction = CATEGORIES_NONE
            mLabel = LABEL_ALL
        }
        
        if(mAction == CATEGORIES_TO_MAIN) {
            mAction = CATEGORIES_TO_MAIN
            this.need2Main = true
        }
        
        return Pair(mAction, mLabel)
    }

    override fun getContentId(): Int = R.layout.activity_all_categories

    override fun parseType(): String {
        return ""
    }

    /**
     * Runs on the main thread because it edits the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Categories.LabelData) {
        // Only result 1 is treated as success. Any other code goes to reLoginTerminal with that
        // code, and the chips stay as they were.
        if (ret.result == 1) {
            val data = ret.data

            if (labelList != null && labelList.size > 0) {
                labelList.clear()
            }

            labelList.addAll(data)
            // Only CATEGORIES_VISION_TODAY gets the recommend chip. Every other type gets just the
            // all chip before the server labels.
            if(mAction == CATEGORIES_VISION_TODAY) {
                resetLabelLayout()
            } else {
                val newList = ArrayList<LabelInfo>().apply {
                    add(LabelInfo(id = LABEL_ALL, name = resources.getString(R.string.all)))
                    addAll(labelList)
                }

                configLabelLayout(newList)
            }
        } else {
            reLoginTerminal(ret.result)
        }
    }

    /**
     * Finds the current fragment by its class-name tag. CASE_STUDY and HOT_SPOT share
     * OnlineSeeFragment, and types not listed ignore the tap.
     */
    override fun labelSelected(labelId: Int, labelName: String) {
        when (mAction) {
            CATEGORIES_QUALITY_COURSE -> updateLabelByTag(supportFragmentManager.findFragmentByTag(QualityCourseFragment::class.java.name) as QualityCourseFragment?, labelId)
            CATEGORIES_WEEKLY_LISTEN_BOOK -> updateLabelByTag(supportFragmentManager.findFragmentByTag(CategoriesGeneralFragment::class.java.name) as CategoriesGeneralFragment?, labelId)
            CATEGORIES_CASE_STUDY, CATEGORIES_HOT_SPOT -> updateLabelByTag(supportFragmentManager.findFragmentByTag(OnlineSeeFragment::class.java.name) as OnlineSeeFragment?, labelId)
            CATEGORIES_VISION_TODAY -> {
                // For CATEGORIES_VISION_TODAY a chip replaces the fragment rather than updating
                // it: recommend restores DailyVisionFragment without the option bar, and any other
                // id, including LABEL_ALL, shows CategoriesGeneralFragment for that label. mLabel
                // is not updated on this path.
                if(labelId == LABEL_RECOMMEND) {
                    findViewById<FrameLayout>(R.id.fl_action_option).visibility = View.GONE
                    replace(R.id.fl_fragment_management_container, DailyVisionFragment.newInstance(), false)
                } else {
                    findViewById<FrameLayout>(R.id.fl_action_option).visibility = View.VISIBLE
                    replace(R.id.fl_fragment_management_container, CategoriesGeneralFragment.newInstance(CATEGORIES_VISION_TODAY, labelId), false)
                }
            }
        }
    }

    /**
     * filterType 0 is sort, 1 is course and 2 is charge. Other values change nothing but the dim,
     * which is cleared in every case.
     */
    override fun onSelected(filterType: Int, content: String) {
        when (filterType) {
            0 -> updateHotLabel(content)
            1 -> updateCourseLabel(content)
            2 -> updateChargeLabel(content)
        }

        val mask = findViewById<FrameLayout>(R.id.categories_container)
        mask.foreground.alpha = 0
    }

    private fun updateChargeLabel(content: String) {
        // For example, "会员折扣" maps to RIGHT_TYPE_MEMBER_DISCOUNT (3), and unknown text maps to 0.
        val tag = when (content) {
            STRING_FREE -> RIGHT_TYPE_FREE
            STRING_MEMBER_DISCOUNT -> RIGHT_TYPE_MEMBER_DISCOUNT
            STRING_MEMBER_FREE -> RIGHT_TYPE_MEMBER_FREE
            else -> 0
        }

        updateChargeLabelByTag(getBaseCategoriesFragment(), tag)
    }

    private fun updateCourseLabel(content: String) {
        // For example, "案例研究" maps to ColumnFirId_Case_Study (3), and unknown text maps to 0.
        val tag = when (content) {
            STRING_MUST_LISTEN_DAILY -> ColumnFirId_Must_Listen_Daily
            STRING_WEEKLY_LISTENING -> ColumnFirId_Weekly_Listening
            STRING_CASE_STUDY -> ColumnFirId_Case_Study
            STRING_FREE_KNOWLEDGE -> ColumnFirId_Free_knowledge
            STRING_QUALITY_COURSE -> ColumnFirId_Quality_Course
            else -> 0
        }

        updateCourseLabelByTag(getBaseCategoriesFragment(), tag)
    }

    private fun updateHotLabel(content: String) {
        // Unknown text falls back to the "sort" field, like "全部". For example, "最新" maps to
        // "createTime".
        val tag = when (content) {
            STRING_ALL -> SORT_NAME_ALL
            STRING_HOT -> SORT_NAME_HOT
            STRING_LATEST -> SORT_NAME_LATEST
            else -> SORT_NAME_ALL
        }

        // The sort button shows the chosen text, so the display changes even when no fragment is
        // found.
        findViewById<TextView>(R.id.tv_popular).text = content
        updateHotLabelByTag(getBaseCategoriesFragment(), tag)
    }
    
    private fun getBaseCategoriesFragment(): BaseCategoriesFragment? {
        // Picks the fragment by the type in the Intent, not by the fragment currently shown. For
        // CATEGORIES_VISION_TODAY it looks up CategoriesGeneralFragment, so while
        // DailyVisionFragment is shown it finds no fragment under that tag and returns null.
        val data = parsePair()
        var fragment: Fragment? = null

        when (data.first) {
            CATEGORIES_QUALITY_COURSE -> fragment = supportFragmentManager.findFragmentByTag(QualityCourseFragment::class.java.name)
            CATEGORIES_WEEKLY_LISTEN_BOOK -> fragment = supportFragmentManager.findFragmentByTag(CategoriesGeneralFragment::class.java.name)
            CATEGORIES_CASE_STUDY -> fragment = supportFragmentManager.findFragmentByTag(OnlineSeeFragment::class.java.name)
            CATEGORIES_VISION_TODAY -> fragment = supportFragmentManager.findFragmentByTag(CategoriesGeneralFragment::class.java.name)
            CATEGORIES_HOT_SPOT -> fragment = supportFragmentManager.findFragmentByTag(OnlineSeeFragment::class.java.name)
        }
        
        return fragment as BaseCategoriesFragment?
    }

    /**
     * Each window is dismissed and cleared only if it is still showing at destroy time.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (popularWindow != null && popularWindow!!.isShowing) {
            popularWindow!!.dismiss()
            popularWindow = null
        }
        if (filterWindow != null && filterWindow!!.isShowing) {
            filterWindow!!.dismiss()
            filterWindow = null
        }
    }

}
