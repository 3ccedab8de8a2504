/*
 * Shows a paged list of material cards that can be filtered by top-level tabs, by a horizontal
 * strip of second-level labels and by a search keyword, and lets the user share a card. Requests
 * are started through Requestor, and their responses arrive later as EventBus events handled on
 * the main thread. Each handler acts only when the response matches the Call stored in the
 * matching field. On start-up the label list builds the tabs, then the second-level labels load,
 * then page 1 of the material. Any change of tab, label or search clears the list, resets paging
 * and loads page 1 again with the current labelId, twoLabelId and search.
 */
package com.pelbefen.century.fragment.material

import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.CircleMaterialAdapter
import com.pelbefen.century.adapter.MainLabelAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.dialog.MaterialTipDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.MaterialSearchEvent
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * The fragment is its own listener for card share taps, share-dialog callbacks, tab changes and
 * second-level label picks.
 */
class CircleFragment : BaseFragment(), CircleMaterialAdapter.CircleShareListener,
    MaterialShareDialog.ShareCallback, TabLayout.OnTabSelectedListener,
    MainLabelAdapter.OnLabelSelectedListener {

    /**
     * Each of these fields holds the latest request of one kind, so that needHandle can tell which
     * response belongs to it. The material handler and the error handler both set circleCall back
     * to null.
     */
    private var circleCall: Call<String>? = null
    private var labelCall: Call<String>? = null
    private var twoLabelCall: Call<String>? = null

    private lateinit var mRefreshList: GoogleStyleRefreshRecycleView
    private lateinit var mStatusLayout: StatusFrameLayout

    private var circleMaterialAdapter: CircleMaterialAdapter? = null

    private var mRefreshController: RefreshController? = null

    private lateinit var tabLayout: TabLayout

    /**
     * -1 means no label filter, and it is also the id given to the prepended "all" tab. -2 keeps
     * the material list hidden.
     */
    private var labelId = -1 //菜单分类ID
    /**
     * -1 leaves twoLabel out of the query.
     */
    private var twoLabelId = -1 //二级菜单，一级菜单，股权激励的情况为推荐
    /**
     * Holds the id of the first second-level label in the last non-empty response.
     */
    private var recommendLabelId = -1 //股权激励一级菜单包含的二级ID为推荐

    private var labelsList: ArrayList<LabelInfo>? = null  //菜单分类list


    private lateinit var labelRecycleview: RecyclerView
    private var labelAdapter: MainLabelAdapter? = null

    private var signImportView: View? = null
    private lateinit  var linearLayoutManager: LinearLayoutManager

    private var bgBitmap: Bitmap? = null //背景图
    private var shareBitmap: Bitmap? = null //分享出去的图

    private var materialShareDialog: MaterialShareDialog? = null
    protected var search: String = "" //搜索关键字
    /**
     * Starts at -3, which is neither of the -1 and -2 sentinels, and is set only when a tab named
     * 股权激励 arrives.
     */
    private var equityId = -3 //股权激励Id

    private lateinit var mProgressBar: ProgressBar

    override fun getLayoutId(): Int {
        return R.layout.fragment_circle
    }

    override fun init(savedInstanceState: Bundle?) {}

    /**
     * Views must be bound by initView before initRecyclerList and the request handlers use the
     * lateinit fields.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initView()
        initRecyclerList()
        loadLabelRequest()
        initLabelList()
    }

    /**
     * Every resume reloads page 1 with the filters that are current at that moment.
     */
    override fun onResume() {
        super.onResume()
        loadCircleRequest(1, 10)
    }

    private fun initLabelList() {
        // The label response handler also calls loadTwoLabelRequest, and each call replaces
        // twoLabelCall. Only the call stored last is passed to needHandle.
        tabLayout.postDelayed({ loadTwoLabelRequest() }, 1500)
    }

    /**
     * Example: with labelId 5, twoLabelId -1 and an empty search, eqParamMap is {enable:"1",
     * type:0, label:5}, sent with pageNum 1 and pageSize 10 and sorted by sort descending. The
     * progress bar shown here is hidden only by the material or error handler.
     */
    private fun loadCircleRequest(pageNum: Int, pageSize: Int) {
        progressState(true)
        val map: HashMap<String, Any> = HashMap()
        val eqParamMap = HashMap<String, Any?>()
        eqParamMap["enable"] = "1"
        eqParamMap["type"] = 0
        if (labelId != -1) {
            eqParamMap["label"] = labelId
        }
        if (twoLabelId != -1) {
            eqParamMap["twoLabel"] = twoLabelId
        }
        if (!TextUtils.isEmpty(search)) {
            eqParamMap["searchKey"] = search
        }
        map["eqParamMap"] = eqParamMap
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        map["sortName"] = "sort"
        map["sortOrder"] = "desc"
        circleCall = Requestor.Tweets.getMaterialByType("tweet/page", map)
    }

    /**
     * Both label requests use the same endpoint and differ only in their type value, so their
     * responses arrive as the same LabelData event.
     */
    fun loadLabelRequest() {
        val map: HashMap<String, Any?> =
            HashMap<String, Any?>().apply {
                put("type", "5")
            }
        labelCall = Requestor.Found.getLabelListInfo("label/list", map)
    }


    fun loadTwoLabelRequest() {
        val map = HashMap<String, Any?>()
        map["type"] = "8"
        twoLabelCall = Requestor.Found.getLabelListInfo("label/list", map)
    }

    private fun initView() {
        register_bus()
        // If getViewHelper() returns null, the lateinit views stay unset and the next line throws
        // UninitializedPropertyAccessException.
        getViewHelper()?.apply {
            mRefreshList = getView<GoogleStyleRefreshRecycleView>(R.id.refresh_list)
            mStatusLayout = getView<StatusFrameLayout>(R.id.status_layout)
            tabLayout = getView<TabLayout>(R.id.tabLayout)
            labelRecycleview = getView<RecyclerView>(R.id.label_recylerview)
            mProgressBar = getView<ProgressBar>(R.id.progress_bar)

        }

        // Retry and pull-to-refresh both reload page 1. Load-more uses the page number and size
        // supplied by the controller.
        mStatusLayout.setReTry(Runnable { loadCircleRequest(1, 10) })
        mRefreshController = RefreshController(mRefreshList).apply {
            setRefreshListener(object :RefreshController.OnAdapterRefreshListener{
                override fun onRefreshBegin() {
                    loadCircleRequest(1, 10)

                }

                override fun onLoadMoreBegin(nextPage: Int, pageSize: Int) {
                    loadCircleRequest(nextPage, pageSize)
                }

            })
        }
        tabLayout.addOnTabSelectedListener(this)
        linearLayoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        labelRecycleview.layoutManager = linearLayoutManager

        // Dimensions are converted to pixels and truncated to Int before SpaceItemDecoration reads
        // them by these keys.
        val offset: HashMap<String, Any?> = HashMap<String, Any?>().apply {
            put("top_decoration", resources.getDimension(R.dimen.dp_12).toInt())
            put("bottom_decoration", resources.getDimension(R.dimen.dp_12).toInt())
            put("left_decoration", resources.getDimension(R.dimen.dp_5).toInt())
            put("right_decoration", resources.getDimension(R.dimen.dp_5).toInt())
        }

        labelRecycleview.addItemDecoration(SpaceItemDecoration(offset))


        labelAdapter = MainLabelAdapter(requireContext(), -1)
        // Label picks in the strip are routed to labelSelected.
        labelAdapter!!.labelListener = this
        labelRecycleview.adapter = labelAdapter
    }

    private fun progressState(open: Boolean) {
        mProgressBar.visibility = if (open) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Share taps on the cards are routed to share() through shareListener.
     */
    private fun initRecyclerList() {
        mRefreshList.listLayout.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        circleMaterialAdapter = CircleMaterialAdapter(requireContext()).apply {
            shareListener = this@CircleFragment
        }
        mRefreshList.listLayout.adapter = circleMaterialAdapter
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(materialModel: RetTypes.Tweets.MaterialModel) {
        if (materialModel.needHandle(circleCall)) {
            circleCall = null
            progressState(false)
            // The page count is passed on before the data is checked, so the controller is updated
            // even for an empty page.
            mRefreshController?.onRefreshComplete(materialModel.pages)
            if (null != materialModel.list && materialModel.list.size > 0) {
                // A pull refresh replaces the old items. A load-more appends to them.
                if (mRefreshController!!.isPullRefresh) {
                    circleMaterialAdapter?.clearData()
                }
                // With labelId -2 the list stays hidden even when data arrives.
                mRefreshList.visibility = if (labelId == -2) View.GONE else View.VISIBLE
                mStatusLayout.visibility = View.GONE
                if (circleMaterialAdapter != null) {
                    circleMaterialAdapter?.addData(materialModel.list)
                }
            } else if (mRefreshController!!.isPullRefresh) {
                mStatusLayout.visibility = View.VISIBLE
                mStatusLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
                System.out.println("TAG     mStatusLayout    circleCall -- >.  ")
                mRefreshList.visibility = View.GONE

                if (labelId == -2) {
                    mStatusLayout.visibility = View.GONE
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Categories.LabelData) {
        // One handler receives LabelData for both label requests; which request it answers is told
        // by matching the response to its call field, and each field is cleared as soon as its
        // branch is entered.
        if (ret.needHandle(labelCall)) {
            labelCall = null
            if (ret.getResult() == 1) {
                val list = ret.data
                if (list != null && list.isNotEmpty()) {
                    tabLayout.visibility = View.VISIBLE
                    val string = resources.getString(R.string.all)
                    // Inserting the "all" entry at index 0 of the response list keeps labelsList
                    // aligned with tab positions, because one tab is added for each entry in the
                    // same order.
                    list.add(
                        0,
                        LabelInfo(id = -1, name = string)
                    )
                    labelsList = list
                    for (i in list) {
                        tabLayout.addTab(tabLayout.newTab())
                    }
                    for ((i, info) in list.withIndex()) {
                        // If several labels have this name, the last one wins.
                        if (info.name == "股权激励") {
                            equityId = info.id
                        }
                        val tab = tabLayout.getTabAt(i)
                        if (tab != null) {
                            val view: View =
                                LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
                            tab.customView = view
                            val textView = tab.customView?.findViewById<TextView>(R.id.tab_view)
                            textView?.text = info.name
                            // Only a tab whose name equals 全部 gets the selected style here, the
                            // same style onTabSelected applies.
                            if (info.name == "全部") {
                                textView?.textSize = 16f
                                textView?.typeface = Typeface.DEFAULT_BOLD
                                textView?.setTextColor(context?.resources?.getColor(R.color.black_33) ?: 0)
                            }
                        }
                    }
                } else {
                    tabLayout.visibility = View.GONE
                }

                // Chains the second-level request after the tabs are built.
                loadTwoLabelRequest()
            }
        }


        if (ret.needHandle(twoLabelCall)) {
            twoLabelCall = null
            if (ret.getResult() == 1) {
                if (ret.data != null && ret.data.isNotEmpty()) {
                    twoLabelId = -1
                    // The first returned label becomes the recommended one and the adapter's
                    // initial selection. twoLabelId is reset, so the query does not filter by it
                    // yet.
                    recommendLabelId = ret.data[0].id
                    labelRecycleview.visibility = View.VISIBLE
                    labelAdapter?.updateInitLabelId(recommendLabelId)
                    labelAdapter?.swapData(ret.data)
                } else {
                    labelRecycleview.visibility = View.GONE
                }

                // This runs after the branch above, so for labelId -1 or -2 the strip is hidden
                // even when labels arrived.
                if (labelId == -1 || labelId == -2) {
                    labelRecycleview.visibility = View.GONE
                }

                // The first material load of the start-up sequence happens here, after both label
                // lists.
                loadCircleRequest(1, 10)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Only material request errors are handled. Label request errors leave their call fields
        // set.
        if (error.needHandle(circleCall)) {
            circleCall = null
            progressState(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialSearchEvent) {
        // Position 1 addresses this fragment. The keyword is stored, so later reloads from tabs,
        // labels or resume keep it.
        if (event.position == 1) {
            search = event.searchContent
            circleMaterialAdapter?.clearAndUpdateData()
            mRefreshController?.initRefresh()
            loadCircleRequest(1, 10)
        }
    }

    override fun share(materialInfo: MaterialInfo?) {
        if (materialInfo != null) {
            // Sharing requires advertisingImage. Otherwise a toast is shown and no dialog opens.
            if (!TextUtils.isEmpty(materialInfo.advertisingImage)) {
                var imagePath: String? = ""
                if (!TextUtils.isEmpty(materialInfo.advertisingImage)) {
                    // Takes the first comma-separated entry, e.g. "a.jpg,b.jpg" gives "a.jpg".
                    imagePath = materialInfo.advertisingImage?.split(",")?.get(0)
                }
                // Forward content, title and image fall back to description, title and imagePath
                // when they are empty.
                val shareInfo = ShareInfo(
                    materialInfo.description,
                    materialInfo.description,
                    materialInfo.resourceCover,
                    materialInfo.advertorial,
                    materialInfo.resourceChapterId ?: 0,
                    materialInfo.resourceId,
                    materialInfo.id,
                    null,
                    materialInfo.resourceColumnFirId ?: -1,
                    materialInfo.qrCodeType,
                    materialInfo.advertisingImage, null,
                    null, 0, false,
                    if (!TextUtils.isEmpty(materialInfo.forwardContent)) materialInfo.forwardContent else materialInfo.description ?: "",
                    if (!TextUtils.isEmpty(materialInfo.forwardTitle)) materialInfo.forwardTitle else materialInfo.title ?: "",
                    if (!TextUtils.isEmpty(materialInfo.forwardImage)) materialInfo.forwardImage else imagePath,
                    materialInfo.forwardType ?: 0,
                    materialInfo.activityCenterId ?: -1, materialInfo.pathUrl, null
                )
                // The != true test covers both a null dialog and one that is not showing, so a
                // second dialog is not opened over a visible one.
                if (materialShareDialog?.isShow != true) {
                    materialShareDialog = (MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Circle.ordinal))?.also {
                        it.callback = this
                    }
                    materialShareDialog?.show(this)
                }
            } else {
                ToastEx.show("没图片可分享！")
            }
        }
    }

    /**
     * Called back by MaterialShareDialog, and opens the tip dialog.
     */
    override fun shareCircle() {
        MaterialTipDialog.newInstance(false).show(this)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            //tab 选中
            val textView = it.customView?.findViewById<TextView>(R.id.tab_view)
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            textView?.typeface = Typeface.DEFAULT_BOLD
            textView?.setTextColor(resources.getColor(R.color.black_33))

            // The tab position indexes labelsList. It is null until labels load, in which case
            // nothing below runs.
            val info = labelsList?.get(tab.position)

            info?.let {
                labelId = info.id
                // With -2, only the views are hidden, and no reload is started.
                when (labelId) {
                    -2 -> {
                        mRefreshList.visibility = View.GONE
                        labelRecycleview.visibility = View.GONE
                    }
                    else -> {
                        when (labelId) {
                            -1 -> {
                                //全部
                                twoLabelId = -1
                                labelAdapter?.updateInitLabelId(recommendLabelId)
                                labelRecycleview.visibility = View.GONE
                            }
                            // This branch filters by the recommended label and shows the strip.
                            // Unlike the other branches, it does not reset the adapter's initial
                            // label.
                            equityId -> {
                                //股权激励
                                twoLabelId = recommendLabelId
                                labelRecycleview.visibility = View.VISIBLE
                            }
                            else -> {
                                twoLabelId = -1
                                labelAdapter?.updateInitLabelId(recommendLabelId)
                                labelRecycleview.visibility = View.GONE
                            }
                        }
                        signImportView?.visibility = View.GONE
                        mRefreshList.visibility = View.VISIBLE
                        // The list is cleared and paging reset before page 1 loads, so results
                        // from the old tab are not mixed in.
                        circleMaterialAdapter?.clearAndUpdateData()
                        mRefreshController?.initRefresh()
                        loadCircleRequest(1, 10)
                    }
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.let {
            val textView = it.customView?.findViewById<TextView>(R.id.tab_view)
            textView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView?.typeface = Typeface.DEFAULT
            // The !! throws if the fragment has no context when a tab is unselected.
            textView?.setTextColor(context?.resources?.getColor(R.color.grey_66)!!)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    /**
     * A second-level pick overrides twoLabelId and reloads from page 1, keeping labelId and
     * search.
     */
    override fun labelSelected(labelId: Int, labelName: String) {
        twoLabelId = labelId
        circleMaterialAdapter?.clearAndUpdateData()
        mRefreshController?.initRefresh()
        loadCircleRequest(1, 10)
    }

    companion object {
        @JvmStatic
        fun newInstance(): CircleFragment {
            return CircleFragment()
        }
    }
}
