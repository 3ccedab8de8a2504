/*
 * Shows a paged, single-column list of resources filtered by label, charge type, column and sort
 * order, and opens the playback page for a tapped item. Every refresh or filter change goes
 * through loadResourceRequest, which keeps the pending call in mCall. Results arrive later on the
 * main thread through the two EventBus handlers, which act only on the response matching mCall and
 * then clear it. RefreshController tells a pull refresh, which clears the list, from a load-more,
 * which appends. playIntentExtra mirrors every filter so the playback page gets the same query.
 */
package com.pelbefen.century.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.pelbefen.century.R
import com.pelbefen.century.activity.AllCategoriesActivity
import com.pelbefen.century.activity.PlaybackListActivity
import com.pelbefen.century.adapter.ManageKnowledgeAdapter
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.fragment.categories.BaseCategoriesFragment
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.model.PlayerIntentExtra
import com.pelbefen.century.model.UpdateLabel
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ManageKnowledgeFragment : BaseCategoriesFragment(), ManageKnowledgeAdapter.OnKnowledgeClickListener {
    private var mRefreshController: RefreshController? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var mAdapter: ManageKnowledgeAdapter? = null
    private var currentPages = 0
    /**
     * Kept in step by each filter setter below and passed to the playback page along with the
     * tapped position.
     */
    private val playIntentExtra = PlayerIntentExtra()

    override fun initView(savedInstanceState: Bundle?) {
        val helper = viewHelper ?: return
        mRefreshLayout = helper.getView(R.id.list)
        mStatusLayout = helper.getView(R.id.status_layout)
        // Retry posts UpdateLabel only when the activity reports a connection, and requests page 1
        // with 10 items either way.
        mStatusLayout?.setReTry(Runnable {
            if (baseActivity?.hasInternet!!) {
                EventBusUtil.post(UpdateLabel())
            }
            loadResourceRequest(1, 10)
        })
        mRefreshController = RefreshController(mRefreshLayout)
        mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                if (baseActivity?.hasInternet!!) {
                    EventBusUtil.post(UpdateLabel())
                }
                loadResourceRequest(1, 10)
            }

            // Load-more uses the page and page size supplied by the controller instead of the
            // fixed 1 and 10.
            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                currentPages = page
                loadResourceRequest(page, page_size)
            }
        })

        mRefreshLayout?.let {

            val mList = it.listLayout

            mList?.let { list ->

                val context = list.context

                context?.let {

                    mAdapter = ManageKnowledgeAdapter(it)

                    mAdapter?.knowledgeClickListener = this

                    val gridLayoutManager = GridLayoutManager(list.context, 1)

                    // Item spacing in pixels taken from dimension resources, keyed by side.
                    val spaceMap = HashMap<String, Int?>()

                    spaceMap["bottom_decoration"] =
                        (it.resources.getDimension(R.dimen.dp_16).toInt())//设置底部

                    spaceMap["left_decoration"] = (it.resources.getDimension(R.dimen.dp_7).toInt())//设置左侧间距

                    spaceMap["right_decoration"] = (context.resources.getDimension(R.dimen.dp_7).toInt())//设置右侧间距

                    list.addItemDecoration(SpaceItemDecoration(spaceMap))

                    list.layoutManager = gridLayoutManager

                    list.adapter = mAdapter
                }
            }
        }
    }

    /**
     * The bus is registered before the first load so the handlers are subscribed before any
     * response is posted; columnFirId comes from the arguments set by newInstance.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        columnFirId = arguments?.getInt(KEY_COLUMN_FIR_ID)!!
        playIntentExtra.columnFirId = columnFirId
        println("TAG  OnlineSeeFragment  ->  init <- ")
        loadFirstPageResource()
    }

    private fun loadResourceRequest(pageNum: Int, pageSize: Int) {
        val params: HashMap<String, Any> = HashMap()
        // labelId is left out only when the current label is the all-labels value.
        if (mLabelId == null || mLabelId != AllCategoriesActivity.LABEL_ALL) {
            params["labelId"] = mLabelId.toString()

        }
        // Zero for columnFirId or rightType means no filter, so that key is not sent.
        if (columnFirId != 0) {
            params["columnFirId"] = columnFirId
        }
        if (rightType != 0) {
            params["rightsType"] = rightType
        }

        // Sorted by sortName, descending; the call is kept so the handlers can match their
        // response against it with needHandle.
        mCall = Requestor.Found.CommonRecord(
            "cont/resource/page",
            params,
            pageSize,
            pageNum,
            sortName,
            "desc"
        )
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("OnlineSeeFragment --> handleProtocol -> Result.ret = " + ret.toJsonString())
        // Only the response for the pending call is processed, and mCall is cleared once it is.
        if (!ret.needHandle(mCall)) return
        mCall = null
        // Ends the refresh state using the page count from the response.
        mRefreshController?.onRefreshComplete(ret.pages)
        // A pull refresh replaces the list, so old items are cleared before the new page is added;
        // load-more keeps them.
        if (mRefreshController?.isPullRefresh!!) {
            mAdapter?.clearData()
        }
        updateResData(ret.list)
        mIsDataLoaded = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (ret.needHandle(mCall)) {
            mCall = null
            // Ends the refresh with -1 in place of a page count, then shows the error state and
            // the server's message.
            mRefreshController?.onRefreshComplete(-1)
            mStatusLayout?.visibility = View.VISIBLE
            mRefreshLayout?.visibility = View.VISIBLE
            switchError()
            ToastEx.show(ret.errorMsg)
        }
    }


    /**
     * A non-empty page shows the list and hides the status layout. An empty or null page shows the
     * empty state only on a pull refresh; an empty load-more leaves the current items in place.
     */
    private fun updateResData(datas: java.util.ArrayList<PageInfo>?) {
        if (datas != null && datas.size > 0) {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
            mAdapter?.swapData(datas)
        } else {
            if (mRefreshController?.isPullRefresh!!) {
                mStatusLayout?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                switchEmpty()
            }
        }
    }


    /**
     * Each filter setter stores the new value, copies it into playIntentExtra and reloads from
     * page 1.
     */
    override fun updateLabel(labelId: Int) {
        mLabelId = labelId
        playIntentExtra.labelId = mLabelId!!
        loadFirstPageResource()
    }

    override fun updateChargeLabel(chargeLabelId: Int) {
        rightType = chargeLabelId
        playIntentExtra.rightType = rightType
        loadFirstPageResource()
    }

    override fun updateCourseLabel(courseLabelId: Int) {
        columnFirId = courseLabelId
        playIntentExtra.columnFirId = columnFirId
        loadFirstPageResource()
    }

    override fun updateHotLabel(hotLabelId: String) {
        sortName = hotLabelId
        playIntentExtra.sortName = sortName
        loadFirstPageResource()
    }

    /**
     * Resets the controller before requesting page 1 with 10 items.
     */
    private fun loadFirstPageResource() {
        mRefreshController?.initRefresh()
        loadResourceRequest(1, 10)
    }

    /**
     * position is the index of the tapped item in the adapter.
     */
    override fun knowClick(info: PageInfo, position: Int) {
        playIntentExtra.playPosition = position
        PlaybackListActivity.openPlayPage(context!!, playIntentExtra)
    }

    companion object {
        const val KEY_COLUMN_FIR_ID = "columnFirId"

        /**
         * Puts columnFirId in the arguments, where init reads it back.
         */
        fun newInstance(columnFirId: Int): ManageKnowledgeFragment {
            val fragment = ManageKnowledgeFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_COLUMN_FIR_ID, columnFirId)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_view
    }
}
