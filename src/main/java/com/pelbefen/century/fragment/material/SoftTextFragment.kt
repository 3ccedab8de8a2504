/*
 * A fragment showing a paged, pull-to-refresh list of soft-text tweets, filtered by the selected
 * tab segment, a horizontal label row and a search string. Each request goes through Requestor and
 * returns a Call that is kept in a field. Results arrive later as EventBus events on the main
 * thread, and each handler matches an event to its pending call before clearing that field. Tab
 * changes, label picks, search events and onResume all reset paging and request page 1 again.
 * Views are fetched in initView and later used with !!, so initView must run before any other
 * setup or request.
 */
package com.pelbefen.century.fragment.material

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.pelbefen.century.R
import com.pelbefen.century.activity.WebActivity
import com.pelbefen.century.adapter.MainLabelAdapter
import com.pelbefen.century.adapter.SoftTextAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.MaterialShareDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.ViewHelper
import com.pelbefen.century.manager.OnShareListener
import com.pelbefen.century.model.LabelInfo
import com.pelbefen.century.model.MaterialInfo
import com.pelbefen.century.model.MaterialSearchEvent
import com.pelbefen.century.model.ShareInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.TimeUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * The fragment is the listener for tabs, label chips, tweet deletion and sharing, so every
 * callback feeds into the same filter state below.
 */
class SoftTextFragment : BaseFragment(), TabLayout.OnTabSelectedListener, MainLabelAdapter.OnLabelSelectedListener, SoftTextAdapter.OnDeleteTweetListener,
    OnShareListener {

    private var softEdit: TextView? = null
    private var tabLayout: TabLayout? = null
    private var label_recylcer: RecyclerView? = null
    private var mRefreshList: GoogleStyleRefreshRecycleView? = null
    private var mStatusLayout: StatusFrameLayout? = null
    private var mRefreshController: RefreshController? = null
    private var mProgressBar: ProgressBar? = null
    private var softTextAdapter: SoftTextAdapter? = null
    private var labelAdapter: MainLabelAdapter? = null
    /**
     * A non-null call means that request is still pending; the matching event handler sets it back
     * to null.
     */
    private var softTextCall: Call<String>? = null
    private var labelSoftCall: Call<String>? = null
    private var deleteTweetCall: Call<String>? = null
    /**
     * -1 means no label filter. It is also the id of the "All" entry that is put at the front of
     * the label list.
     */
    private var labelId = -1
    /**
     * This is set only by a MaterialSearchEvent with position 2. While it is empty, no searchKey
     * is sent.
     */
    protected var search: String = ""

    /**
     * The selected tab index. Values 0, 1 and 2 choose the filter and sort order in
     * loadSoftTextRequest.
     */
    private var segmentPosition = 0
    override fun getLayoutId(): Int = R.layout.fragment_soft_text

    /**
     * initView runs first because the three init helpers after it use the views it finds with !!.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initView()
        initTabLayout()
        initLabelList()
        initRecyclerList()
    }

    override fun init(savedInstanceState: Bundle?) {
        loadLabelRequest()
    }

    private fun initView() {
        register_bus()
        val viewHelper: ViewHelper? = this.viewHelper
        if (viewHelper != null) {
            mRefreshList = viewHelper.getView(R.id.refresh_layout) as GoogleStyleRefreshRecycleView
            mRefreshController = RefreshController(mRefreshList!!)
            mStatusLayout = viewHelper.getView(R.id.status_layout) as StatusFrameLayout
            mProgressBar = viewHelper.getView(R.id.progress_bar) as ProgressBar
            // Retrying from the error or empty status always restarts at page 1.
            mStatusLayout!!.setReTry(Runnable { loadSoftTextRequest(1, RefreshController.PAGE_SIZE) })
            mRefreshController = RefreshController(mRefreshList!!)
            mRefreshController!!.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    loadSoftTextRequest(1, RefreshController.PAGE_SIZE)
                }

                // For load-more, the page number comes from RefreshController, not from this
                // fragment.
                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    loadSoftTextRequest(page, page_size)
                }
            })
            mRefreshList!!.autoRefresh(500)
            label_recylcer = viewHelper.getView(R.id.label_list) as RecyclerView
            tabLayout = viewHelper.getView(R.id.tabLayout) as TabLayout
            viewHelper.setClick(R.id.soft_edit, View.OnClickListener {
                WebActivity.open(requireContext(), Urls.BASE_URL_H5 + "writEditor/" + 0)
            })
        }
    }

    override fun onResume() {
        super.onResume()
        println("TAG     SoftTextFragment     onResume()")

        // Labels are requested again only when no label request is pending and the adapter is
        // empty, for example after the label request failed.
        if (labelSoftCall == null && labelAdapter != null && labelAdapter!!.itemCount == 0) loadLabelRequest()
        mRefreshController?.initRefresh()
        // softTextCall is overwritten here, so responses are checked against this newest request.
        loadSoftTextRequest(1, RefreshController.PAGE_SIZE)
    }

    /**
     * Every query filters on enable "1" and type 3, and adds a label only when labelId is not -1.
     * Segment 0 sends userType 0 and sorts by "sort". Segment 1 sends userType 1, person 1 and
     * isNotUserId set to the current user, sorted by createTime. Segment 2 sends userId set to the
     * current user, sorted by createTime. For example, tab 2 with user 42 and page 3 gives
     * eqParamMap {enable:"1", type:3, userId:42}, pageNum 3 and sortName createTime. The order is
     * always desc.
     */
    private fun loadSoftTextRequest(pageNum: Int, pageSize: Int) {
        val otherUsersType = 1
        // The bar is hidden again only by the MaterialModel or Error handler that matches
        // softTextCall.
        progressState(true)
        // If no user_id is stored, 0 is used.
        val user_id: Int = AndroidKit.getIntPreference("user_id", 0)
        val params: MutableMap<String, Any> = HashMap()
        val eqParamMap: MutableMap<String, Any> = HashMap()
        eqParamMap["enable"] = "1"
        eqParamMap["type"] = 3
        if (-1 != labelId) {
            eqParamMap["label"] = labelId
        }
        when (segmentPosition) {
            0 -> {
                eqParamMap["userType"] = 0
            }
            1 -> {
                eqParamMap["userType"] = otherUsersType
                eqParamMap["person"] = otherUsersType
                eqParamMap["isNotUserId"] = user_id
            }
            2 -> eqParamMap["userId"] = user_id
        }
        if (!TextUtils.isEmpty(search)) {
            eqParamMap["searchKey"] = search
        }
        params["eqParamMap"] = eqParamMap
        params["pageNum"] = pageNum
        params["pageSize"] = pageSize
        params["sortOrder"] = "desc"
        when (segmentPosition) {
            0 -> params["sortName"] = "sort"
            1, 2 -> params["sortName"] = "createTime"
        }
        // The response comes back later as a MaterialModel or Error event.
        softTextCall = Requestor.Tweets.getMaterialByType("tweet/page", params)
    }

    protected fun loadLabelRequest() {
        val params: MutableMap<String, Any> = HashMap()
        params["type"] = "3"
        // The result arrives as a LabelData event or an Error event.
        labelSoftCall = Requestor.Found.getLabelListInfo("label/list", params)
    }

    private fun progressState(open: Boolean) {
        // This requires initView to have set mProgressBar; otherwise !! throws.
        mProgressBar!!.setVisibility(if (open) View.VISIBLE else View.GONE)
    }

    /**
     * One tab is made for each string in the array, and each tab gets a custom_tab view. The first
     * tab is styled as selected here because the listener is added only after the tabs exist.
     */
    private fun initTabLayout() {
        val names: Array<String> = resources.getStringArray(R.array.soft_text_names)
        for (name in names) {
            tabLayout!!.addTab(tabLayout!!.newTab())
        }
        val len = names.size


        for (i in 0 until len) {
            val name: String = names[i]
            val tab: TabLayout.Tab? = tabLayout!!.getTabAt(i)
            if (tab != null) {
                val inflater = LayoutInflater.from(context)
                val view: View = inflater.inflate(R.layout.custom_tab, null)
                tab.customView = view
                var text: TextView? = null
                val tabView: View? = tab.customView
                if (null != tabView) {
                    text = tabView.findViewById(R.id.tab_view)
                }
                text?.setText(name)
                if (0 == i) {
                    // The TextView textSize property is measured in sp, so this matches the 16sp
                    // used in onTabSelected.
                    text?.textSize = 16f
                    text?.setTypeface(Typeface.DEFAULT_BOLD)
                    text?.setTextColor(context?.resources?.getColor(R.color.black_33) ?: 0)
                }
            }
        }
        // The listener is attached last, so selecting the first tab while tabs are added sends no
        // callback and starts no request.
        tabLayout!!.addOnTabSelectedListener(this)
    }

    private fun initLabelList() {
        label_recylcer!!.layoutManager = LinearLayoutManager(requireContext(), LinearLayout.HORIZONTAL, false)
        val params: MutableMap<String, Any> = HashMap()
        // These keys are read by SpaceItemDecoration. They give 8 top, 0 bottom and 5 left and
        // right.
        params["top_decoration"] = resources.getDimension(R.dimen.dp_8).toInt()
        params["bottom_decoration"] = resources.getDimension(R.dimen.dp_0).toInt()
        params["left_decoration"] = resources.getDimension(R.dimen.dp_5).toInt()
        params["right_decoration"] = resources.getDimension(R.dimen.dp_5).toInt()
        label_recylcer!!.addItemDecoration(SpaceItemDecoration(params))
        // The starting id -1 marks the "All" label as selected.
        labelAdapter = MainLabelAdapter(requireContext(), -1)
        labelAdapter!!.labelListener = this
        label_recylcer!!.adapter = labelAdapter
    }

    private fun initRecyclerList() {
        // DividerItemDecoration.VERTICAL is used as the orientation here; it has the same value as
        // LinearLayout.VERTICAL.
        mRefreshList!!.listLayout.layoutManager = LinearLayoutManager(requireContext(), DividerItemDecoration.VERTICAL, false)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(resources.getDrawable(R.drawable.divider_grey))
        mRefreshList!!.listLayout.addItemDecoration(divider)
        // The adapter gets segment 0 when it is created. Later segments are passed with each
        // addData call.
        softTextAdapter = SoftTextAdapter(requireContext(), segment = segmentPosition)
        softTextAdapter!!.deleteTweetListener = this
        softTextAdapter!!.onShareListener = this
        mRefreshList!!.listLayout.adapter = softTextAdapter
    }

    /**
     * Choosing a tab styles it, resets the label filter to -1 in both the fragment and the
     * adapter, and switches the segment. It then clears the rows, resets paging and loads page 1.
     * The search string is kept.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (null != tab) {
            var text: TextView? = null
            val tabView: View? = tab.customView
            if (null != tabView) {
                text = tabView.findViewById(R.id.tab_view)
            }
            text?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.toFloat())
            text?.setTypeface(Typeface.DEFAULT_BOLD)
            text?.setTextColor(requireContext().resources?.getColor(R.color.black_33)!!)
            labelId = -1
            if (labelAdapter != null) labelAdapter!!.updateInitLabelId(labelId)
            segmentPosition = tab.position
            if (softTextAdapter != null) softTextAdapter!!.clearDataUpdate()
            mRefreshController!!.initRefresh()
            loadSoftTextRequest(1, RefreshController.PAGE_SIZE)
        }
    }

    /**
     * This is the reverse of the selected style: 14sp, normal weight, grey_66.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (null != tab) {
            var text: TextView? = null
            val tabView: View? = tab.customView
            if (null != tabView) {
                text = tabView.findViewById(R.id.tab_view)
            }
            text?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.toFloat())
            text?.setTypeface(Typeface.DEFAULT)
            text?.setTextColor((context?.resources?.getColor(R.color.grey_66))!!)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}
    /**
     * Picking a label keeps the segment and the search string, clears the rows and reloads page 1.
     */
    override fun labelSelected(labelId: Int, labelName: String) {
        this.labelId = labelId
        if (softTextAdapter != null) softTextAdapter!!.clearDataUpdate()
        mRefreshController!!.initRefresh()
        loadSoftTextRequest(1, RefreshController.PAGE_SIZE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(materialModel: RetTypes.Tweets.MaterialModel) {
        // Only the response to the current softTextCall is used. The page count goes to the
        // controller so load-more can stop. On a pull refresh the old rows are cleared first, so
        // page 1 replaces them; load-more appends. A page with no rows hides the list and shows
        // the EMPTY status.
        if (materialModel.needHandle(softTextCall)) {
            progressState(false)
            softTextCall = null
            mRefreshController!!.onRefreshComplete(materialModel.pages)
            if (mRefreshController!!.isPullRefresh) {
                if (softTextAdapter != null) softTextAdapter!!.clearData()
            }
            if (null != materialModel.list && materialModel.list!!.size > 0) {
                if (softTextAdapter != null) softTextAdapter!!.addData(materialModel.list, segmentPosition)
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
    fun handleProtocol(materialModel: RetTypes.Tweets.DeleteModel) {
        // A successful delete only shows a toast; the list is not reloaded here.
        if (materialModel.needHandle(deleteTweetCall)) {
            deleteTweetCall = null
            ToastEx.show("删除成功")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Categories.LabelData) {
        // LabelData is not matched with needHandle. Any LabelData that arrives while a label
        // request is pending is accepted.
        if (null != labelSoftCall) {
            labelSoftCall = null
            if (ret.result == 1) {
                val labelInfos: ArrayList<LabelInfo>? = ret.data
                // "All" entry placed first in the label list
                val labelInfo = LabelInfo(id = -1, name = resources.getString(R.string.all))
                // "All" is added only if the returned list has no equal entry already, so a
                // repeated load does not add it twice.
                if (null != labelInfos && !labelInfos.contains(labelInfo)) labelInfos.add(0, labelInfo)
                if (null != labelInfos && labelInfos.size > 0) {
                    label_recylcer!!.visibility = View.VISIBLE
                    if (labelAdapter != null) labelAdapter!!.swapData(labelInfos)
                }
                // The label row stays visible only when the final list has entries; a null list
                // hides it.
                label_recylcer!!.visibility = if (null != labelInfos && labelInfos.size > 0) View.VISIBLE else View.GONE
            } else {
                label_recylcer!!.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // One Error event is checked against all three pending calls in turn, so it can clear more
        // than one of them.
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
        // A label-list failure hides the label list; the request is issued again on resume.
        if (error.needHandle(labelSoftCall)) {
            labelSoftCall = null
            label_recylcer!!.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MaterialSearchEvent) {
        // Only search events with position 2 apply to this list. Rows are not cleared here; the
        // reload replaces them when the response arrives.
        if (2 == event.position) {
            search = event.searchContent
            mRefreshController!!.initRefresh()
            loadSoftTextRequest(1, RefreshController.PAGE_SIZE)
        }
    }

    override fun onDelete(id: Int) {
        deleteTweet(id)
    }

    fun deleteTweet(id: Int) {
        // The request path contains the tweet id, so id 17 becomes "tweet/17".
        deleteTweetCall = Requestor.Tweets.deleteTweetRequest("tweet/$id")
    }

    override fun share(position: Int, materialInfo: MaterialInfo) {
        val userId: Int = AndroidKit.getIntPreference("user_id", 0)
        // The current user id is used for both u and s. For item 17 and user 42 the query part is
        // url=/writEditor/17&c=<year-month>&u=42&s=42.
        val url: String = Urls.host_url().toString() + "/site/writEditorPage.html?url=/writEditor/" + materialInfo.id + "&c=" +
                TimeUtil.getYearMonth() + "&u=" + userId + "&s=" + userId

        // A null title, subtitle or image is replaced with an empty string.
        val shareInfo = ShareInfo(materialInfo.title ?: "", materialInfo.subtitle ?: "", materialInfo.advertisingImage
            ?: "", "", 0, 0, materialInfo.id, 0, -1, domain = url)
        val dialog = MaterialShareDialog.newInstance(shareInfo, MaterialShareDialog.ShareType.Soft.ordinal)
        // The dialog is shown only if it is not already showing.
        if (!dialog.isShow) {
            dialog.show(this@SoftTextFragment)
        }
    }

    companion object {
        fun newInstance(): SoftTextFragment {
            return SoftTextFragment()
        }
    }

}
