/*
 * Shows a paged, pull-to-refresh list of either paid orders or collected items, with the position
 * and flag arguments choosing which. initView reads both arguments, wires the retry button and the
 * RefreshController to loadRequest, and sets up the list. init then subscribes to the bus and
 * loads page 1. Replies come back as bus events: handleProtocol checks them against this
 * fragment's position and flag, passes the page count to the controller, and either fills the
 * adapter or shows the empty state. Error events switch to the error state.
 */
package com.pelbefen.century.fragment.purchased

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelbefen.century.R
import com.pelbefen.century.adapter.PurchasedAdapter
import com.pelbefen.century.base.BaseFragment
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class PurchasedFragment : BaseFragment() {

    private var mRefreshController: RefreshController? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var purchasedAdapter: PurchasedAdapter? = null
    private var statusLayout: StatusFrameLayout? = null

    companion object {
        const val KEY_POSITION = "position"
        const val KEY_FLAG = "flag"
        fun newInstance(pos: Int, flag: Int): PurchasedFragment {
            return PurchasedFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_POSITION, pos)
                    putInt(KEY_FLAG, flag)
                }
            }
        }
    }

    /**
     * Both are nullable because arguments?.getInt gives null when there is no Bundle. The
     * position!! and flag!! in initView then require arguments to have been set, as newInstance
     * does.
     */
    private var position: Int? = 0
    private var flag: Int? = -1

    override fun initView(savedInstanceState: Bundle?) {
        position = arguments?.getInt(KEY_POSITION)
        flag = arguments?.getInt(KEY_FLAG)


        statusLayout = getViewHelper()?.getView(R.id.state_view)
        statusLayout?.setReTry {
            // Retry and pull-to-refresh both restart at page 1 with 10 items per page.
            loadRequest(1,10)
        }

        mRefreshLayout = getViewHelper()?.getView(R.id.list)
        mRefreshController = RefreshController(mRefreshLayout)
        mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
            override fun onRefreshBegin() {
                loadRequest(1,10)
            }

            // The controller supplies the page number and page size for each load-more.
            override fun onLoadMoreBegin(page: Int, page_size: Int) {
                loadRequest(page,page_size)
            }
        })
        val listLayout = mRefreshLayout?.listLayout
        listLayout?.hasFixedSize()
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        listLayout?.layoutManager = layoutManager
        val paramsMap = HashMap<String, Any>()
        // Item spacing is 20dp above and 15dp on the left and right, converted from dimension
        // resources to whole pixels.
        paramsMap["top_decoration"] = context!!.resources.getDimension(R.dimen.dp_20).toInt()
        paramsMap["left_decoration"] = context!!.resources.getDimension(R.dimen.dp_15).toInt()
        paramsMap["right_decoration"] = context!!.resources.getDimension(R.dimen.dp_15).toInt()
        listLayout?.addItemDecoration(SpaceItemDecoration(paramsMap))
        // The adapter also receives position and flag, so they must be read before this line.
        purchasedAdapter = PurchasedAdapter(context!!, position!!, flag!!)
        listLayout?.adapter = purchasedAdapter
    }

    override fun init(savedInstanceState: Bundle?) {

        register_bus()
        loadRequest(1,10)


    }

    // flag 0 loads paid orders, anything else loads collections
    private fun loadRequest(pageNum:Int,pageSize:Int) {
        // For example, position 1 with flag 0 requests cont/order/page with columnFirType 2 and
        // payStatus 2. Position 0 with flag 1 requests cont/collect/page with resourceColFirType
        // 1. Both use newest-first order by createTime.
        if (flag != 0) {
            val paramsMap = HashMap<String, Any>()
            if (position != 0) paramsMap["resourceColFirType"] = 2 else paramsMap["resourceColFirType"] = 1
            Requestor.Found.CommonRecord("cont/collect/page", paramsMap, pageSize, pageNum, "createTime", "desc")
        } else {
            val paramsMap = HashMap<String, Any>()
            if (position != 0) paramsMap["columnFirType"] = 2 else paramsMap["columnFirType"] = 1
            paramsMap["payStatus"] = 2
            Requestor.Found.CommonRecord("cont/order/page", paramsMap, pageSize, pageNum, "createTime", "desc")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        // A non-empty response meant for another position or flag is ignored before paging state
        // is updated with the total page count.
        if (ret.list != null && ret.list.size > 0 && !matchesThis(ret)) return
        // Every reply that gets past the check reports ret.pages, empty replies included; the
        // error handler passes -1 instead.
        mRefreshController?.onRefreshComplete(ret.pages)
        if (ret.list != null && ret.list.size > 0) {
            // Old items are cleared only for a pull refresh, so pages from load-more are passed to
            // swapData on top of what is already shown.
            if (mRefreshController!!.isPullRefresh) {
                purchasedAdapter?.clear()
            }

            purchasedAdapter?.swapData(ret.list)


            statusLayout?.visibility = View.GONE
            mRefreshLayout?.visibility = View.VISIBLE
        }else{
            // Empty replies skip matchesThis, so an empty reply to any CommonInfo request ends up
            // here. On load-more nothing visible changes; only during a pull refresh is the EMPTY
            // status view shown in place of the list.
            if (mRefreshController!!.isPullRefresh) {
                statusLayout?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.GONE
                statusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    /**
     * The echoed request params select the response meant for this fragment's position and flag;
     * the paid list also needs payStatus 2 to match the request.
     */
    private fun matchesThis(ret: RetTypes.Found.CommonInfo): Boolean {
        // getEqParamMap is the same echoed map that the Kotlin property eqParamMap reads in the
        // other fragments.
        val eq = ret.getEqParamMap()
        return if (position != 0) {
            // For a position other than 0, only one field is compared: resourceColFirType 2 for
            // collections, or columnFirType 2 for orders. For position 0 with flag 0, the && binds
            // inside the else, so both columnFirType 1 and payStatus 2 must match.
            if (flag != 0) eq.resourceColFirType == 2 else eq.columnFirType == 2
        } else {
            if (flag != 0) eq.resourceColFirType == 1 else eq.columnFirType == 1 && eq.payStatus == 2
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        // Ends any running refresh or load-more, passing -1 in place of a page count. It then
        // shows the ERROR status view, whose retry reloads page 1.
        mRefreshController?.onRefreshComplete(-1)
        statusLayout?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.GONE
        statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
        ToastEx.show(error.errorMsg)
    }


    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_purchased
    }


}
