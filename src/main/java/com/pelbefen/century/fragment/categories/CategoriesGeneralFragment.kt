/*
 * Shows a paged list of category resources, filtered by label, column, rights type and sort name,
 * in a pull-to-refresh list backed by GeneralAdapter. Refresh, load-more, retry and every filter
 * change go through loadFilterCategoriesRequest, which stores the pending request in mCall.
 * Results and errors come back as EventBus events handled on the main thread. Each event is used
 * only when it matches mCall, and it either fills the adapter or shows the empty or error state.
 * For the weekly-listen type on the all-labels page, when not opened from a label, the first item
 * of the first page goes into a header view rather than into the rows.
 */
package com.pelbefen.century.fragment.categories

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.AudioPlayDetailActivity
import com.pelbefen.century.adapter.GeneralAdapter
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.image.ImageUtil
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.HYImageView
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

class CategoriesGeneralFragment : BaseCategoriesFragment() {
    /**
     * Read from KEY_TYPE, and compared only by isWeeklyListen, which switches header handling, row
     * spacing and column choice.
     */
    private var mType: String? = null
    private var mRefreshController: RefreshController? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var mLabelRecently: TextView? = null
    private var mLLWeekly: LinearLayout? = null
    /**
     * Inflated once in initView and reused. setRelationLayoutVisible attaches it to the list or
     * detaches it; clicking it opens mWeeklyNewBookId.
     */
    private var headerView:View?=null
    private var generalAdapter: GeneralAdapter? = null

    //weekly
    private var mWeeklyNewBookId: Int = -1

    // whether the page was opened from a label page
    private var fromLabel:Boolean?=false
    override fun initView(savedInstanceState: Bundle?) {
        // These keys match the ones newInstance writes, so a fragment built there always has all
        // three arguments.
        mType = arguments?.getString(KEY_TYPE)
        mLabelId = arguments?.getInt(KEY_LABEL)
        fromLabel = arguments?.getBoolean(KEY_ACCESS_LABEL)
        mLLWeekly = getViewHelper()?.getView(R.id.ll_weekly) as LinearLayout?
        mLabelRecently = getViewHelper()?.getView(R.id.label_recently_new) as TextView?
        mRefreshLayout = getViewHelper()?.getView(R.id.list) as GoogleStyleRefreshRecycleView?

        mStatusLayout = getViewHelper()?.getView(R.id.state_view) as StatusFrameLayout?
        mStatusLayout?.setReTry {
            // Retry reloads the first page with size 10, the same request a pull refresh makes.
            loadFilterCategoriesRequest(1, 10)
        }
        // Inflated with no parent, so the header stays off screen until setRelationLayoutVisible
        // adds it to the list.
        headerView = LayoutInflater.from(context).inflate(R.layout.layout_header_categories_general_view, null)
        headerView?.apply {
            val relative = findViewById<RelativeLayout>(R.id.weekly_new_book)
            relative?.setOnClickListener {
                // The id is read when the click happens, so it points to the book set by the
                // latest updateCurrentCaseData. Before any update it is still -1.
                AudioPlayDetailActivity.open(requireContext(), mWeeklyNewBookId)
            }
        }
        mRefreshController = RefreshController(mRefreshLayout)
        // Pull refresh always asks for page 1 with size 10; load-more passes on whatever page and
        // size the controller supplies.
        mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                loadFilterCategoriesRequest(1, 10)
            }

            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                loadFilterCategoriesRequest(page, page_size)
            }
        })
        val listLayout = mRefreshLayout?.getListLayout()
        val map = HashMap<String, Int>()
        // The weekly type gets dp_30 of spacing and all others get dp_21. SpaceItemDecoration
        // receives the value under the "bottom_decoration" key.
        val bottomDecoration = if (isWeeklyListen()) resources.getDimension(R.dimen.dp_30).toInt() else resources.getDimension(R.dimen.dp_21).toInt()
        map["bottom_decoration"] = bottomDecoration
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = RecyclerView.VERTICAL
        }
        listLayout?.layoutManager = layoutManager
        listLayout?.addItemDecoration(SpaceItemDecoration(map))
        generalAdapter = GeneralAdapter(requireContext(), isWeeklyListen(), fromLabel = fromLabel!!)
        listLayout?.adapter = generalAdapter
        mRefreshController?.autoRefresh(200)
    }

    override fun init(savedInstanceState: Bundle?) {
        // configColumnFirId reads mType, mLabelId and fromLabel, so it only picks the intended
        // column once initView has read the arguments.
        register_bus()
        configColumnFirId()
    }

    override fun onResume() {
        super.onResume()
        // Every resume resets the controller and asks for page 1 again, so coming back to this
        // screen reloads the list with the current filters.
        loadFirstPageCategories()
    }

    private fun isWeeklyListen(): Boolean {
        return mType == "categories_weekly_listen_book"
    }

    /**
     * A zero columnFirId or rightType, or the LABEL_ALL label, leaves that filter out of the
     * request. For example, label 5 with column 0 and rights type 2 sends {labelId: "5",
     * rightsType: 2}. The results are sorted by sortName in descending order.
     */
    private fun loadFilterCategoriesRequest(pageNum: Int, pageSize: Int) {
        val requestParams: MutableMap<String, Any> = HashMap()
        if (mLabelId != AllCategoriesActivity.LABEL_ALL) {
            requestParams["labelId"] = mLabelId.toString()
        }
        if (columnFirId != 0) {
            requestParams["columnFirId"] = columnFirId
        }
        if (rightType != 0) {
            requestParams["rightsType"] = rightType
        }

        // Kept in mCall so the two handleProtocol methods can tell whether an incoming event
        // belongs to this request.
        mCall = Requestor.Found.CommonRecord(
                "cont/resource/page",
                requestParams,
                pageSize,
                pageNum,
                sortName,
                "desc"
        )

    }

    /**
     * For the weekly type, the weekly column is set only on the all-labels page when not opened
     * from a label; otherwise columnFirId keeps its current value. Every other type always uses
     * the daily column.
     */
    private fun configColumnFirId() {
        if (isWeeklyListen()) {
            if (isAllLabel() && !fromLabel!!) {
                columnFirId = FunctionHelper.ColumnFirId_Weekly_Listening;
            }
        } else {
           columnFirId = FunctionHelper.ColumnFirId_Must_Listen_Daily;
        }
    }

    /**
     * Only the weekly type shows or hides the header here; for other types the call does nothing.
     */
    private fun configRelationLayoutVisible(visible: Int) {
        if (isWeeklyListen()) {
            setRelationLayoutVisible(visible)
        }

    }

    /**
     * When showing the header, it is removed first if already attached, so repeated refreshes
     * never add it twice. setHasHeader keeps the adapter in step with whether the header is
     * present.
     */
    private fun setRelationLayoutVisible(visible: Int) {
        if (visible == View.VISIBLE) {
            val isContainsHeader = mRefreshLayout?.getListLayout()?.getHeaderParent()?.indexOfChild(headerView!!)?.let { it != -1 }
            if (isContainsHeader!!) {
                mRefreshLayout?.getListLayout()?.removeHeaderView(headerView)
            }
            mRefreshLayout?.getListLayout()?.addHeaderView(headerView)
            generalAdapter?.setHasHeader(true)
        } else {
            mRefreshLayout?.getListLayout()?.removeHeaderView(headerView)
            generalAdapter?.setHasHeader(false)
        }

    }

    /**
     * Results handler. The event is dropped unless needHandle accepts the stored call, and mCall
     * is cleared once the event is taken.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null

        // The page count is passed on before any isPullRefresh check.
        mRefreshController?.onRefreshComplete(ret.getPages())
        // On a pull refresh the old rows are cleared before the new page is set.
        if (mRefreshController?.isPullRefresh()!!) {
            generalAdapter?.clearData()
        }
        // An empty result shows the empty state only on a pull refresh. An empty load-more page
        // leaves the rows already shown in place.
        if (ret.getList() == null || ret.getList().size <= 0) {
            if (mRefreshController?.isPullRefresh()!!) {
                configRelationLayoutVisible(View.GONE)
                mStatusLayout?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                switchEmpty()
            }

        } else {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
            if (isWeeklyListen()) {
                // The header item is updated only on a pull refresh, because item 0 of a later
                // page is an ordinary row.
                if (isAllLabel() && !fromLabel!!) {

                    setRelationLayoutVisible(View.VISIBLE)
                    // the first item is shown in the header as the newest one
                    if (mRefreshController?.isPullRefresh()!!) {
                        updateCurrentCaseData(ret.getList()[0])
                    }
                } else {
                    setRelationLayoutVisible(View.GONE)
                }
            } else {
                setRelationLayoutVisible(View.GONE)
            }

            generalAdapter?.apply {
                var newList = ArrayList<PageInfo>()
                // On the weekly "all labels" page, item 0 of the first page goes into the header,
                // so it is left out of the rows. For example, a response of 10 items gives 1 header
                // item and 9 rows.
                if (isWeeklyListen() && isAllLabel() && !fromLabel!!) {
                    // Index 0 is skipped only on a pull refresh; on load-more every item becomes a
                    // row. If the first page has a single item, it goes to the header, newList
                    // stays empty and the "recently" label is hidden.
                    ret.getList().forEachIndexed { index, pageInfo ->
                        if (index != 0 || !mRefreshController?.isPullRefresh()!!) {
                            newList.add(pageInfo)
                        }
                    }
                    if (newList.size > 0) {
                        mLabelRecently?.visibility = View.VISIBLE
                    } else {
                        mLabelRecently?.visibility = View.GONE
                    }
                } else {
                    // Every other case passes the response list through unchanged.
                    newList.clear()
                    newList.addAll(ret.getList())
                }
                swapData(newList)
            }

        }
    }

    /**
     * A null mLabelId counts as not all-labels.
     */
    private fun isAllLabel(): Boolean {
        return mLabelId != null && mLabelId == AllCategoriesActivity.LABEL_ALL
    }

    /**
     * Fills the header from the given item and stores its id for the header click. The member
     * status is parsed with Gson from the "member_info" preference and used only when isRights is
     * not 1.
     */
    private fun updateCurrentCaseData(pageInfo: PageInfo?) {
        if (null == pageInfo) {
            return
        }
        mWeeklyNewBookId = pageInfo.id
        val gson = Gson()
        val memberJson = AndroidKit.getStringPreference("member_info", "")
        val memberInfo = gson.fromJson(
                memberJson,
                RetTypes.Member.MemberStatusInfo::class.java
        )
        val general_logo = requireView().findViewById<HYImageView>(R.id.general_logo)
        // The cast requires the logo's parent to be a FrameLayout. The logo is set to a fixed
        // dp_73 by dp_98 size.
        val logoLayoutParams = general_logo.layoutParams as FrameLayout.LayoutParams
        logoLayoutParams.width = resources.getDimension(R.dimen.dp_73).toInt()
        logoLayoutParams.height = resources.getDimension(R.dimen.dp_98).toInt()
        requireView().findViewById<HYImageView>(R.id.general_logo).layoutParams = logoLayoutParams
        requireView().findViewById<TextView>(R.id.update_time).text = "${pageInfo.updateTime} 更新"
        ImageUtil.setImage(
                null, null, this, requireView().findViewById<HYImageView>(R.id.general_logo), pageInfo.cover, 1F / 32, R.drawable.ic_default_audio)
        requireView().findViewById<TextView>(R.id.general_title).text = pageInfo.title
        requireView().findViewById<TextView>(R.id.general_subtitle).text = pageInfo.subtitle
        requireView().findViewById<TextView>(R.id.general_learn).text = "${pageInfo.viewCount}人已学习"
        // With isRights equal to 1, rightsType cases 1, 2 and 3 each set the state text and either
        // hide or show the price. Any other rightsType leaves both views as they were.
        if (pageInfo.isRights == 1) {
            when (pageInfo.rightsType) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.general_state).text = "免费"
                    requireView().findViewById<TextView>(R.id.general_price).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.general_state).text = "会员免费"
                    // The strikethrough covers the whole text, prefix included.
                    val spannableString = SpannableStringBuilder("原价￥${pageInfo.price}")
                    spannableString.setSpan(
                            StrikethroughSpan(), 0, spannableString.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    requireView().findViewById<TextView>(R.id.general_price).text = ""
                    requireView().findViewById<TextView>(R.id.general_price).text = spannableString
                    requireView().findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.general_price).visibility =
                            View.VISIBLE
                }
                3 -> {
                    requireView().findViewById<TextView>(R.id.general_state).text = "已购买"
                    requireView().findViewById<TextView>(R.id.general_price).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                }
            }
        } else {
            // A member sees member-price texts for rightsType 2 and 3. Any other value leaves the
            // views unchanged.
            if (memberInfo?.isInsideMember() == true) {
                when (pageInfo.rightsType) {
                    2 -> {
                        requireView().findViewById<TextView>(R.id.general_state).text =
                                "会员价￥${pageInfo.memberPrice}"
                        requireView().findViewById<TextView>(R.id.general_price).text = "会员免费"
                        requireView().findViewById<TextView>(R.id.general_price).visibility =
                                View.VISIBLE
                        requireView().findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                    }
                    3 -> {
                        requireView().findViewById<TextView>(R.id.general_state).text =
                                "会员￥${pageInfo.memberPrice}"
                        requireView().findViewById<TextView>(R.id.general_price).text =
                                "原价￥${pageInfo.price}"
                        requireView().findViewById<TextView>(R.id.general_price).visibility =
                                View.VISIBLE
                        requireView().findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                    }
                }
            } else {
                // For non-members both views are made visible first. The texts change only for
                // rightsType 2 or 3, so other values keep the previous item's text.
                requireView().findViewById<TextView>(R.id.general_price).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.general_state).visibility = View.VISIBLE
                when (pageInfo.rightsType) {
                    2 -> {
                        requireView().findViewById<TextView>(R.id.general_state).text =
                                "￥${pageInfo.memberPrice}"
                        requireView().findViewById<TextView>(R.id.general_price).text = "会员免费"
                    }
                    3 -> {
                        requireView().findViewById<TextView>(R.id.general_state).text =
                                "￥${pageInfo.price}"
                        requireView().findViewById<TextView>(R.id.general_price).text =
                                "会员价￥${pageInfo.memberPrice}"
                    }
                }
            }
        }
    }

    /**
     * Error handler, matched to mCall the same way as the results handler. It reports -1 as the
     * page count, shows the error state and toasts the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        mRefreshController?.onRefreshComplete(-1)
        mStatusLayout?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        switchError()
        ToastEx.show(ret.getErrorMsg())
    }

    /**
     * The column is recomputed for the new label before the reload, since the weekly column
     * depends on whether the label is LABEL_ALL.
     */
    override fun updateLabel(labelId: Int) {
        mLabelId = labelId
        configColumnFirId()
        loadFirstPageCategories()
    }

    /**
     * Each filter setter stores its value in the shared field that loadFilterCategoriesRequest
     * reads, then reloads from page 1.
     */
    override fun updateChargeLabel(chargeLabelId: Int) {
        rightType = chargeLabelId
        loadFirstPageCategories()
    }

    override fun updateCourseLabel(courseLabelId: Int) {
        columnFirId = courseLabelId
        loadFirstPageCategories()
    }

    override fun updateHotLabel(hotId: String) {
        sortName = hotId
        loadFirstPageCategories()
    }

    /**
     * The controller is reset before the request, so the response is handled as a first page and
     * replaces the old rows.
     */
    private fun loadFirstPageCategories() {
        mRefreshController?.initRefresh()
        loadFilterCategoriesRequest(1, 10)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_categories_general
    }

    companion object {

        const val KEY_TYPE: String = "type"
        const val KEY_LABEL: String = "label"
        const val KEY_ACCESS_LABEL = "from_label_access"


        /**
         * isFromLabel defaults to false. All three values are always put into the arguments that
         * initView reads.
         */
        fun newInstance(
                type: String,
                label: Int,
                isFromLabel:Boolean=false
        ): CategoriesGeneralFragment {
            val fragment =
                    CategoriesGeneralFragment()
            val args = Bundle()
            args.putString(KEY_TYPE, type)
            args.putInt(KEY_LABEL, label)
            args.putBoolean(KEY_ACCESS_LABEL,isFromLabel)
            fragment.setArguments(args)

            return fragment
        }
    }
}
