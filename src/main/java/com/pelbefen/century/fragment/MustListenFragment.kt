/*
 * Lists the news items of one tab in a vertical RecyclerView. newInstance stores a tab position.
 * init registers with EventBus and sends a paged request whose column filter depends on that
 * position, keeping the call in mCall. The reply arrives as a RetTypes.Found.CommonInfo event and
 * is swapped into the adapter created by initView.
 */
package com.pelbefen.century.fragment

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.factory.home.HomeDailyModule
import com.pelbefen.century.helper.FunctionHelper
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MustListenFragment : BaseFragment() {

    /**
     * Null until initView runs; handleProtocol skips the swap while it is null.
     */
    private var mAdapter: HomeDailyModule.NewsAdapter? = null
    private var position: Int? = null

    companion object {

        private const val POSITION_KEY = "position"

        fun newInstance(position: Int): MustListenFragment {
            val fragment = MustListenFragment()
            val bundle = Bundle()
            bundle.putInt(POSITION_KEY, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_common_view
    }

    override fun initView(savedInstanceState: Bundle?) {
        val recycler = viewHelper?.getView(R.id.recycler_view) as RecyclerView?
        mAdapter = HomeDailyModule.NewsAdapter(context!!)
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler?.layoutManager = linearLayoutManager
        recycler?.adapter = mAdapter
    }

    override fun init(savedInstanceState: Bundle?) {
        this.register_bus()
        loadResourceRequest()
    }

    private fun loadResourceRequest() {
        // A missing position reads as 0, which selects the daily column.
        position = arguments?.getInt(POSITION_KEY, 0)
        val params = HashMap<String, Any>()
        // Example: position 3 sends columnSecId = 13. A position outside 0 to 6 adds no filter, so
        // params stays empty.
        when (position) {
            0 -> params["columnFirId"] = FunctionHelper.ColumnFirId_Must_Listen_Daily
            1 -> params["columnSecId"] = 11
            2 -> params["columnSecId"] = 12
            3 -> params["columnSecId"] = 13
            4 -> params["columnSecId"] = 14
            5 -> params["columnSecId"] = 15
            6 -> params["columnSecId"] = 52
        }
        // mCall is kept so handleProtocol can tell this request's reply from replies to other
        // tabs.
        mCall = Requestor.Found.CommonRecord("cont/resource/page", params, 10, 1, "sort", "desc")
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("OnlineSeeFragment --> handleProtocol -> Result.ret = ${ret.toJsonString()}")
        // Each tab's fragment gets every posted page: only the reply to its own request is its data.
        if (!ret.needHandle(mCall)) return
        // Cleared once its own reply has been handled.
        mCall = null
        if (mAdapter != null) {
            // A reply with a null list throws NullPointerException here.
            mAdapter!!.swapData(ret.list ?: throw NullPointerException())
        }
        mIsDataLoaded = true
    }

}
