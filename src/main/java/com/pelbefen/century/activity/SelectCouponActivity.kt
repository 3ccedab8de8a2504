/*
 * Shows a paged, pull-to-refresh list of coupons filtered by the resource id, coupon type and
 * price passed in the launch extras, lets the user pick one, and hands the pick back as the
 * activity result. init reads the extras and builds the list. It wires the RefreshController so
 * that a refresh calls getFirstCouponData and a load-more calls getCouponList. Each request is
 * stored in couponCall, and the main-thread event bus handlers act only on responses that
 * needHandle matches to it. The adapter reports picks through selectedCoupon, which keeps
 * currentPosition, selectedCouponInfo and the deduction text in step until the sure button returns
 * them.
 */
package com.pelbefen.century.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelbefen.century.R
import com.pelbefen.century.adapter.SelectCouponAdapter
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.model.PageInfo
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import kotlinx.android.synthetic.main.activity_select_coupon.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

class SelectCouponActivity : BaseActivity(), SelectCouponAdapter.OnSelectedCouponListener {

    private var mCouponType: Int = 0    //卡券类型
    /**
     * Lazy, so the intent is read on first use; if the extra is missing the value is 0.
     */
    private val mResourceId: Int by lazy { intent.getIntExtra(KEY_RESOURCE_ID, 0) }  // 卡券所属商品的id
    /**
     * Starts as the position extra, or -1 when the activity was opened without one. It is replaced
     * by each adapter pick, compared with coupon ids in updateResData, and returned as cache_pos.
     */
    private var currentPosition: Int = 0  // 选中卡券的位置
    private val mResourcePrice: Double by lazy { intent.getDoubleExtra(KEY_RESOURCE_PRICE, 0.0) }
    private var selectedCouponInfo: PageInfo? = null
    private var deductionAmount: TextView? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var mRefreshController: RefreshController? = null
    private var mAdapter: SelectCouponAdapter? = null
    private var mStatusLayout: StatusFrameLayout? = null
    /**
     * Handle of the pending page request; it is cleared once a matching success or error event is
     * handled.
     */
    private var couponCall: Call<String>? = null

    companion object {
        private const val KEY_RESOURCE_ID = "resource_id"
        private const val KEY_COUPON_TYPE = "coupon_type"
        private const val KEY_POSITION = "position"
        private const val KEY_RESOURCE_PRICE = "price"

        @JvmStatic
        fun open(context: Context, resId: Int, couponType: Int, resPrice: Double): Boolean {
            val intent = Intent(context, SelectCouponActivity::class.java)
            intent.putExtra(KEY_RESOURCE_ID, resId)
            intent.putExtra(KEY_COUPON_TYPE, couponType)
            intent.putExtra(KEY_RESOURCE_PRICE, resPrice)
            return IntentHelper.OpenIntent(context, intent)
        }

        /**
         * Adds the position extra that init reads into currentPosition and also hands to the
         * adapter as its starting selection.
         */
        @JvmStatic
        fun openForResult(
            context: Context,
            resId: Int,
            couponType: Int,
            resPrice: Double,
            position: Int
        ): Boolean {
            val intent = Intent(context, SelectCouponActivity::class.java)
            intent.putExtra(KEY_RESOURCE_ID, resId)
            intent.putExtra(KEY_COUPON_TYPE, couponType)
            intent.putExtra(KEY_RESOURCE_PRICE, resPrice)
            intent.putExtra(KEY_POSITION, position)
            return IntentHelper.OpenIntentForResult(context, intent, 1100)
        }

    }

    override fun getContentId(): Int {
        return R.layout.activity_select_coupon
    }

    /**
     * The bus is registered and the extras are read before the adapter is built, because the
     * adapter takes currentPosition in its constructor.
     */
    override fun init(savedInstanceState: Bundle?) {
        register_bus()
        doOnApplyWindowInsets(toolbar_ex)
        toolbar_ex.colorFilter = resources.getColor(R.color.black_03)
        toolbar_ex.setTitleSize(17)
        mCouponType = intent.getIntExtra(KEY_COUPON_TYPE, 0)
        currentPosition = intent.getIntExtra(KEY_POSITION, -1)
        mHelper?.apply {
            deductionAmount = getView(R.id.deduction_amount) as TextView?
            mRefreshLayout = getView(R.id.list) as GoogleStyleRefreshRecycleView?
            mStatusLayout = getView(R.id.status_layout) as StatusFrameLayout?
            mStatusLayout?.setReTry(Runnable {
                getFirstCouponData()
            })
            mRefreshController = RefreshController(mRefreshLayout)
            mRefreshController?.setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    getFirstCouponData()
                }

                // Load-more passes the controller's page number and size straight into the
                // request.
                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    getCouponList(page, page_size)
                }
            })
            mRefreshLayout?.listLayout?.apply {
                // The adapter is only created when the list has a context; otherwise mAdapter
                // stays null and every later adapter call does nothing.
                if (this.context != null) {
                    mAdapter = SelectCouponAdapter(this.context, currentPosition)
                    val layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
                    val map = hashMapOf<String, Int>()
                    map["bottom_decoration"] = this.context.resources.getDimension(R.dimen.dp_13).toInt()
                    map["left_decoration"] = this.context.resources.getDimension(R.dimen.dp_7).toInt()
                    addItemDecoration(SpaceItemDecoration(map))
                    this.layoutManager = layoutManager
                    adapter = mAdapter
                    mAdapter?.selectedCouponListener = this@SelectCouponActivity
                }
            }

            mRefreshController?.autoRefresh(200)

            // With nothing picked, the result carries coupon_id 0 and money 0.0. cache_pos is
            // whatever currentPosition holds, for example -1 after the user deselects.
            setClick(R.id.sure, View.OnClickListener {
                Intent().apply {
                    if (selectedCouponInfo != null) {
                        putExtra("coupon_id",selectedCouponInfo?.id?:0)
                        putExtra("money",selectedCouponInfo?.money?:0.0)
                    } else {
                        putExtra("coupon_id",0)
                        putExtra("money",0.0)
                    }
                    putExtra("cache_pos",currentPosition)
                    this@SelectCouponActivity.setResult(Activity.RESULT_OK, this)
                    finish()
                }
            })
        }
    }



    /**
     * Filters on cardStatus 0 plus the coupon type, resource id and price, sorted by enabledStatus
     * descending. Calling it again before a reply replaces couponCall, so needHandle decides
     * whether the earlier reply is still handled.
     */
    fun getCouponList(pageNum: Int, pageSize: Int) {
        val map = hashMapOf<String, Any>()
        map["cardStatus"] = 0
        map["couponType"] = mCouponType
        map["couponTypeId"] = mResourceId
        map["couponTypeMoney"] = mResourcePrice
        couponCall = Requestor.Found.CommonRecord(
            "card/receive/coupon/page",
            map,
            pageSize,
            pageNum,
            "enabledStatus",
            "desc"
        )
    }

    /**
     * Resets the refresh controller, then asks for page 1 with a page size of 10.
     */
    fun getFirstCouponData() {
        mRefreshController?.initRefresh()
        getCouponList(1, 10)
    }


    /**
     * Success path: the page count goes to the controller. A pull refresh clears the old items
     * first, so it replaces the list, while a load-more appends to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        println("OnlineSeeFragment --> handleProtocol -> Result.ret = ${ret.toJsonString()}")
        if (!ret.needHandle(couponCall)) return
        couponCall = null
        mRefreshController?.onRefreshComplete(ret.pages)
        if (mRefreshController?.isPullRefresh()!!) {
            mAdapter?.clearData()
        }
        updateResData(ret.list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Error) {
        if (!ret.needHandle(couponCall)) return
        couponCall = null
        mRefreshController?.onRefreshComplete(-1)
        mStatusLayout?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
        ToastEx.show(ret.errorMsg)
    }

    /**
     * For a non-empty page, the status overlay is hidden and the first coupon whose id equals
     * currentPosition is marked selected and shown in the deduction text. For example, with
     * currentPosition 5 and ids 3 and 5, the second coupon is marked. The data is then swapped in.
     */
    private fun updateResData(datas: ArrayList<PageInfo>?) {
        if (datas != null && datas.size > 0) {
            mRefreshLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
            for (info in datas) {
                if (info.id == currentPosition) {
                    info.isSelected = true
                    selectedCouponInfo = info
                    setSelectCoupon(info)
                    break
                }
            }
            mAdapter?.swapData(datas)
        } else {
            // An empty page shows the empty status only on a pull refresh; an empty load-more page
            // leaves the current list alone.
            if (mRefreshController?.isPullRefresh()!!) {
                mStatusLayout?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                mStatusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }

    /**
     * A null pageInfo means the user deselected. In that case currentPosition becomes -1 and the
     * deduction text drops back to the zero amount.
     */
    override fun selectedCoupon(position: Int, pageInfo: PageInfo?) {
        currentPosition = if (pageInfo == null) -1 else position
        selectedCouponInfo = pageInfo

        if (pageInfo != null) {
            setSelectCoupon(pageInfo)
        } else {
           deductionAmount?.text = "可抵扣￥0.0"
        }
    }

    private fun setSelectCoupon(pageInfo: PageInfo) {
        deductionAmount?.text = "可抵扣￥${pageInfo.money}"
    }

}
