/*
 * Shows a paged list of soft-text materials, filtered by the selected tab (segmentPosition) and by
 * an optional label (labelId), and lets the user delete entries or open an editor page. Every
 * server call goes through Requestor, and its result arrives later as an EventBus event on the
 * main thread. The list and delete calls are kept in fields, and each handleProtocol overload
 * passes the matching field to needHandle and acts only when it returns true. Changing the tab or
 * the label clears the adapter, resets the RefreshController and requests page 1 again with a page
 * size of 10.
 */
package com.pelbefen.century.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.MainLabelAdapter
import com.pelbefen.century.adapter.SoftTextAdapter
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.ToolBarEx
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * 软文素材
 */
class SoftTextMaterialActivity :
    AudioBaseActivity(),
    TabLayout.OnTabSelectedListener,
    MainLabelAdapter.OnLabelSelectedListener,
    SoftTextAdapter.OnDeleteTweetListener {
    private var mRefreshList: GoogleStyleRefreshRecycleView? = null
    private var mRefreshController: RefreshController? = null
    private var labelAdapter: MainLabelAdapter? = null
    private var softTextAdapter: SoftTextAdapter? = null
    private var label_recylcer: RecyclerView? = null
    private var tabLayout: TabLayout? = null
    private var mStatusLayout: StatusFrameLayout? = null
    private var mProgressBar: ProgressBar? = null
    /**
     * Index of the selected tab. Values 0, 1 and 2 each choose different filter keys and a
     * different sort field in loadSoftTextRequest.
     */
    private var segmentPosition = 0
    /**
     * A value of -1 means no label filter. The "all" entry that is put at the front of the label
     * list uses the same id.
     */
    private var labelId = -1

    override fun getContentId(): Int {
        return R.layout.activity_soft_text_material
    }

    /**
     * The order matters: initView assigns the views that the other init methods and progressState
     * dereference with !!, so it has to run first.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initTabLayout()
        initLabelList()
        initRecyclerList()
        loadLabelRequest()
    }

    private fun initView() {
        register_bus()
        val toolbar = findViewById<ToolBarEx>(R.id.toolbar_ex)
        doOnApplyWindowInsets(toolbar)
        val helper = mHelper
        if (helper != null) {
            mRefreshList =
                helper.getView(R.id.refresh_layout) as GoogleStyleRefreshRecycleView
            mRefreshController = RefreshController(mRefreshList!!)
            mStatusLayout = helper.getView(R.id.status_layout) as StatusFrameLayout
            mProgressBar = helper.getView(R.id.progress_bar) as ProgressBar
            // Retry from the status view reloads from the first page with 10 items.
            mStatusLayout!!.setReTry(object : Runnable {
                override fun run() {
                    loadSoftTextRequest(1, 10)
                }
            })
            // This second controller replaces the one created above, and it is the only one that
            // gets the refresh listener.
            mRefreshController = RefreshController(mRefreshList!!)
            mRefreshController!!.setRefreshListener(object :
                RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    loadSoftTextRequest(1, 10)
                }

                // Page and size here come from the controller's paging state, so load-more
                // requests continue where the last page ended.
                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    loadSoftTextRequest(page, page_size)
                }
            })
            mRefreshList!!.autoRefresh(500)
            label_recylcer = helper.getView(R.id.label_list) as RecyclerView
            tabLayout = helper.getView(R.id.tabLayout) as TabLayout
            helper.setClick(R.id.soft_edit, View.OnClickListener {
                // Opens the H5 editor page with "0" as the path segment.
                WebActivity.Companion.open(this, Urls.BASE_URL_H5 + "writEditor/" + "0")
            })
        }
    }

    /**
     * Runs on every return to the screen, including the first, and reloads page 1 with the paging
     * state reset.
     */
    override fun onResume() {
        super.onResume()
        mRefreshController?.initRefresh()
        loadSoftTextRequest(1, 10)
    }

    /**
     * Builds a paged query whose "eqParamMap" holds the filters. Example: segment 1, stored
     * user_id 42 and labelId 7 give {enable:"1", type:3, label:7, userType:1, person:1,
     * isNotUserId:42}, sorted by createTime desc. Segment 0 gives userType 0 and sorts by "sort".
     * If no user_id is stored, the user id is 0. A segment outside 0..2 adds no user filter and no
     * sortName.
     */
    private fun loadSoftTextRequest(pageNum: Int, pageSize: Int) {
        progressState(true)
        val userId = AndroidKit.getIntPreference("user_id", 0)
        val materialeParames: HashMap<String, Any> = HashMap()
        val eqParamsMap: HashMap<String, Any> = HashMap()
        eqParamsMap["enable"] = "1"
        eqParamsMap["type"] = 3
        if (labelId != -1) {
            eqParamsMap["label"] = labelId
        }
        when (segmentPosition) {
            0 -> {
                eqParamsMap["userType"] = 0
            }
            1 -> {
                eqParamsMap["userType"] = 1
                eqParamsMap["person"] = 1
                eqParamsMap["isNotUserId"] = userId
            }
            2 -> {
                eqParamsMap["userId"] = userId
            }
        }
        materialeParames["eqParamMap"] = eqParamsMap
        materialeParames["pageNum"] = pageNum
        materialeParames["pageSize"] = pageSize
        materialeParames["sortOrder"] = "desc"
        when (segmentPosition) {
            0 -> {
                materialeParames["sortName"] = "sort"
            }
            1, 2 -> {
                materialeParames["sortName"] = "createTime"
            }
        }
        // Overwriting the field means that only responses matching the latest list call pass the
        // needHandle checks in the handlers.
        softTextCall = Requestor.Tweets.getMaterialByType("tweet/page", materialeParames)
    }

    protected var softTextCall: Call<String?>? = null
    protected fun loadLabelRequest() {
        val labelParams: HashMap<String, Any> = HashMap()
        // The label type is sent as the string "3", while the list query uses the integer 3.
        labelParams["type"] = "3"
        labelCall = Requestor.Found.getLabelListInfo("label/list", labelParams)
    }

    protected var labelCall: Call<String?>? = null
    private fun progressState(open: Boolean) {
        mProgressBar!!.visibility = if (open) View.VISIBLE else View.GONE
    }

    private fun initTabLayout() {
        // Tabs are created in the order of the string array, and a tab's index becomes
        // segmentPosition.
        val soft_text_names = resources.getStringArray(R.array.soft_text_names)
        for (soft_text_name in soft_text_names) {
            tabLayout!!.addTab(tabLayout!!.newTab().setText(soft_text_name))
        }
        // The listener is registered after the tabs are added, so the automatic selection of the
        // first tab does not reach onTabSelected.
        tabLayout!!.addOnTabSelectedListener(this)
    }

    private fun initLabelList() {
        label_recylcer!!.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val spaceMap: HashMap<String, Int> = HashMap()
        // The spacing values are read as pixel dimensions and handed to SpaceItemDecoration under
        // fixed key names.
        spaceMap["top_decoration"] = resources.getDimension(R.dimen.dp_12).toInt()
        spaceMap["bottom_decoration"] = resources.getDimension(R.dimen.dp_12).toInt()
        spaceMap["left_decoration"] = resources.getDimension(R.dimen.dp_5).toInt()
        spaceMap["right_decoration"] = resources.getDimension(R.dimen.dp_5).toInt()
        label_recylcer!!.addItemDecoration(SpaceItemDecoration(spaceMap))
        labelAdapter = MainLabelAdapter(this, -1)
        labelAdapter!!.labelListener = this
        label_recylcer!!.adapter = labelAdapter
    }

    private fun initRecyclerList() {
        val mRecyclerView =
            mRefreshList!!.listLayout
        mRecyclerView.layoutManager = LinearLayoutManager(this /* Context */)
        val dividerItemDecoration =
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        val drawable = resources.getDrawable(R.drawable.divider_grey)
        dividerItemDecoration.setDrawable(drawable)
        mRecyclerView.addItemDecoration(dividerItemDecoration)
        // The adapter gets the segment at construction, which is 0 here. Each later addData call
        // also passes the current segment.
        softTextAdapter = SoftTextAdapter(this /* Context */, segment = segmentPosition)
        softTextAdapter!!.deleteTweetListener = this
        mRecyclerView.adapter = softTextAdapter
    }

    /**
     * A tab switch drops the label filter and resets the label adapter's selection to -1 before
     * the new segment's first page loads, so the old label never carries over to another tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab != null) {
            labelId = -1
            if (labelAdapter != null) {
                labelAdapter!!.updateInitLabelId(-1)
            }
            segmentPosition = tab.getPosition()
            if (softTextAdapter != null) {
                softTextAdapter!!.clearDataUpdate()
            }
            mRefreshController!!.initRefresh()
            loadSoftTextRequest(1, 10)
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
    /**
     * Selecting a label keeps the current tab. Id -1, the "all" entry, removes the label filter
     * again.
     */
    override fun labelSelected(labelId: Int, labelName: String) {
        this.labelId = labelId
        if (softTextAdapter != null) {
            softTextAdapter!!.clearDataUpdate()
        }
        mRefreshController!!.initRefresh()
        loadSoftTextRequest(1, 10)
    }

    /**
     * Handles the list result. The controller records the page count first, and on a pull refresh
     * the old rows are removed before the new ones are added. A response with no items hides the
     * list and shows the EMPTY status, whatever page was asked for.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(materialModel: RetTypes.Tweets.MaterialModel) {
        if (materialModel.needHandle(softTextCall)) {
            progressState(false)
            softTextCall = null
            mRefreshController!!.onRefreshComplete(materialModel.pages)
            if (mRefreshController!!.isPullRefresh && softTextAdapter != null) {
                softTextAdapter!!.clearData()
            }
            if (materialModel.list != null && materialModel.list.size > 0) {
                if (softTextAdapter != null) {
                    softTextAdapter!!.addData(materialModel.list, segmentPosition)
                }
                mRefreshList!!.visibility = View.VISIBLE
                mStatusLayout!!.visibility = View.GONE
            } else {
                mRefreshList!!.visibility = View.GONE
                mStatusLayout!!.visibility = View.VISIBLE
                mStatusLayout!!.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(labelData: RetTypes.Categories.LabelData) {
        // A result other than 1, or an empty label list, hides the label list.
        if (labelData.result == 1) {
            val labelList = labelData.data
            if (labelList != null && labelList.size > 0) {
                tabLayout!!.visibility = View.VISIBLE
                // Puts the "all" entry with id -1 at the front of the server list before it is
                // handed to the adapter.
                labelList.add(
                    0,
                    LabelInfo(id = -1, name = resources.getString(R.string.all))
                )
                labelAdapter?.swapData(labelList)
            } else {
                label_recylcer!!.visibility = View.GONE
            }
        } else {
            label_recylcer!!.visibility = View.GONE
        }
    }

    /**
     * A failed list call shows the ERROR status, whose retry reloads page 1. A failed delete only
     * clears its call field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (error.needHandle(softTextCall)) {
            softTextCall = null
            progressState(false)
            mRefreshList!!.visibility = View.GONE
            mStatusLayout!!.visibility = View.VISIBLE
            mStatusLayout!!.switchStatus(StatusFrameLayout.Status.ERROR)
        }
        if (error.needHandle(deleteTweetCall)) {
            deleteTweetCall = null
        }
    }

    private var deleteTweetCall: Call<String?>? = null
    override fun onDelete(softTextId: Int) {
        deleteTweet(softTextId)
    }

    /**
     * The tweet id goes into the request path, for example "tweet/15".
     */
    fun deleteTweet(softTextId: Int) {
        deleteTweetCall = Requestor.Tweets.deleteTweetRequest("tweet/$softTextId")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(deleteModel: RetTypes.Tweets.DeleteModel) {
        // On success a toast is shown. The list is not reloaded here.
        if (deleteModel.needHandle(deleteTweetCall)) {
            deleteTweetCall = null
            ToastEx.show("删除成功")
        }
    }

    companion object {
        @JvmStatic
        fun `open`(context: Context, newTask: Boolean = false): Boolean {
            val modelIntent = Intent(context, SoftTextMaterialActivity::class.java)
            if (newTask) {
                modelIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return IntentHelper.OpenIntent(context, modelIntent)
        }
    }
}
