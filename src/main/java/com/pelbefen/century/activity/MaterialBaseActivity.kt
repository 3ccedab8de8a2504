/*
 * Abstract base screen that shows a row of label tabs above a pull-to-refresh list of materials,
 * with a status view for empty and error states. Init binds the views and points retry, pull
 * refresh and load-more at the subclass's requestMaterial, then asks the subclass for labels and
 * the first page. Replies arrive as EventBus events on the main thread. Material results and
 * errors are matched through needHandle against materialCall, so subclasses must store the call
 * they start there. Tab selection callbacks are left to subclasses, since the class takes on the
 * listener interface without implementing it.
 */
package com.pelbefen.century.activity

import android.os.Bundle
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.base.AudioBaseActivity
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.ToolBarEx
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

abstract class MaterialBaseActivity : AudioBaseActivity(),
    TabLayout.OnTabSelectedListener {

    /**
     * Starts at -1, the same id given to the leading all tab built from label replies.
     */
    protected var labelId = -1
    protected lateinit var refreshLayout: GoogleStyleRefreshRecycleView
    protected lateinit var statusFrameLayout: StatusFrameLayout
    protected var mRefreshController: RefreshController? = null
    protected lateinit var tabLayout: TabLayout
    protected var labelsList: ArrayList<LabelInfo>? = null

    /**
     * Material and error handlers pass this to needHandle and clear it once an event is accepted.
     */
    protected var materialCall: Call<String>? = null

    private var reLogin: Call<String>? = null
    /**
     * Set by loadLabelRequest and cleared on any label reply, which does not check it.
     */
    private var labelCall: Call<String>? = null


    /**
     * Views must be bound before any request starts, because the handlers and callbacks use the
     * lateinit view fields.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initRequest()
    }


    private fun initRequest() {
        requestLabel()
        requestMaterial(1, 10)
    }



    abstract fun requestLabel()

    abstract fun requestMaterial(pageNum: Int, pageSize: Int)

    abstract fun updateMaterial(list: ArrayList<MaterialInfo>?)

    private fun initView() {
        // Registering before the requests go out lets their reply events reach the handlers.
        register_bus()
        val toolbarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        doOnApplyWindowInsets(toolbarEx)
        // The lateinit views are assigned only when mHelper is non-null, and the lines below
        // depend on that.
        mHelper?.apply {
            statusFrameLayout = getView(R.id.status_layout)
            refreshLayout = getView(R.id.refresh_layout)
            tabLayout = getView(R.id.tabLayout)
        }
        // Retry always restarts from page 1 with 10 items.
        statusFrameLayout.setReTry(Runnable {
            requestMaterial(1, 10)
        })
        mRefreshController = RefreshController(refreshLayout)
        mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                requestMaterial(1, 10)
            }

            // The page number and size come from the RefreshController.
            override fun onLoadMoreBegin(pageNum: Int, pageSize: Int) {
                requestMaterial(pageNum, pageSize)
            }
        })
        refreshLayout.autoRefresh(500)
        tabLayout.addOnTabSelectedListener(this)
    }

    override fun getContentId(): Int {
        return R.layout.activity_layout_base_material
    }



    abstract fun notifyRefresh()

    /**
     * Sends a body holding only the given type; the reply comes back as a LabelData event.
     */
    protected fun loadLabelRequest(type: String) {
        val map = HashMap<String, Any>()
        map["type"] = type
        labelCall = Requestor.Found.getLabelListInfo("label/list", map)
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(materialModel: RetTypes.Tweets.MaterialModel) {
        // Events that belong to another call are ignored.
        if (!materialModel.needHandle(materialCall))
            return
        materialCall = null
        mRefreshController?.onRefreshComplete(materialModel.pages)
        // notifyRefresh runs before updateMaterial, so on a pull refresh the subclass is told
        // before the new page is delivered.
        if (mRefreshController?.isPullRefresh!!) {
            notifyRefresh()
        }

        // A null or empty list hides the list and shows the EMPTY status, unless it answers a
        // load-more on a list that is already shown.
        if (materialModel.list != null && materialModel.list.size > 0) {
            updateMaterial(materialModel.list)
            refreshLayout.visibility = View.VISIBLE
            statusFrameLayout.visibility = View.GONE
        } else if (mRefreshController?.isPullRefresh == true || refreshLayout.visibility != View.VISIBLE) {
            refreshLayout.visibility = View.GONE
            statusFrameLayout.visibility = View.VISIBLE
            statusFrameLayout.switchStatus(StatusFrameLayout.Status.EMPTY)
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Categories.LabelData) {
        labelCall = null
        if (ret.result == 1) {
            val labelInfos = ret.data
            if (labelInfos != null && labelInfos.isNotEmpty()) {
                labelInfos.apply {
                    tabLayout.visibility = View.VISIBLE
                    // The all entry with id -1 is inserted at the front of the received list, so
                    // labels [A, B] become tabs all, A, B.
                    val labelInfo = LabelInfo(id = -1, name = resources.getString(R.string.all))
                    add(0, labelInfo)
                    labelsList = this
                    labelsList?.forEach {
                        // New tabs are appended to any tabs already present.
                        tabLayout.addTab(tabLayout.newTab().setText(it.name))
                    }
                }
            } else {
                tabLayout.visibility = View.GONE
            }
        } else {
            tabLayout.visibility = View.GONE
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Errors for other calls, including label requests, leave this screen unchanged.
        if (!error.needHandle(materialCall))
            return
        materialCall = null
        refreshLayout.visibility = View.GONE
        statusFrameLayout.visibility = View.VISIBLE
        statusFrameLayout.switchStatus(StatusFrameLayout.Status.ERROR)
    }



}
