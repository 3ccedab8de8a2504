/*
 * Shows a bottom sheet listing reward records for one resource, with two tabs that sort the same
 * paged request by update time or by price, newest or highest first. Each load stores its request
 * in mCall, and the EventBus handlers accept only results that needHandle matches against that
 * request before updating the list, the empty state or the error state. A second bottom sheet lets
 * the user pick an amount, sends them to account screens when not logged in or without a bound
 * phone, and otherwise opens payment with an order built from the chosen price.
 */
package com.pelbefen.century.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.pelbefen.century.R
import com.pelbefen.century.activity.AccountActivity
import com.pelbefen.century.activity.PayActivity
import com.pelbefen.century.adapter.RewardAdapter
import com.pelbefen.century.adapter.RewardAmountAdapter
import com.pelbefen.century.base.BaseDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.DeviceUtil
import com.pelbefen.century.utils.DoubleUtil
import com.pelbefen.century.widget.RefreshController
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call

/**
 * Must be created through newInstance, because initView reads the resource id and type from
 * arguments with a non-null assertion.
 */
class RewardDialog : BaseDialog() {

    private var rbGroup: RadioGroup? = null  //打赏类型切换
    private var goReward: TextView? = null  //进行打赏
    private var statusLayout: StatusFrameLayout? = null
    private var statusSV: NestedScrollView? = null
    private var rewardAdapter: RewardAdapter? = null
    private var mRefreshLayout: GoogleStyleRefreshRecycleView? = null
    private var refreshController: RefreshController? = null

    private var amountAdapter: RewardAmountAdapter? = null

    private var goodId = 0 //资源id
    private var goodType = 0
    private var loginState: Int = 0   //是否登陆
    private var registed: Int = 0   //是否绑定手机号
    /**
     * Six entries shown three per row in the amount grid; only an entry containing the random
     * marker is turned into a number in selectedAmount.
     */
    private var amountList: List<String> = mutableListOf("0.1-3元\n随机打赏", "5元", "10元", "15元", "20元", "输入金额")

    //自定义打赏金额
    private var mPrice: String? = null

    /**
     * Chooses the sort field for every load; the tab listener and the check call in initView set
     * it.
     */
    private var isRealReward = true

    private var call: Call<String>? = null
    override fun getDialogTag(): String {
        return RewardDialog::class.java.simpleName
    }

    override fun initView() {
        register_bus()
        // Both states are read once here; the pay handler treats 0 as not logged in and not bound.
        registed = AndroidKit.getIntPreference("register_state", 0)
        loginState = AndroidKit.getIntPreference("wx_login_state", 0)

        goodId = arguments!!.getInt(KEY_GOOD_ID)   //资源id
        goodType = arguments!!.getInt(KEY_GOOD_TYPE)
        rbGroup = mHelper?.getView(R.id.rg_button) as RadioGroup?
        goReward = mHelper?.getView(R.id.go_reward) as TextView?
        statusLayout = mHelper?.getView(R.id.status_layout) as StatusFrameLayout?
        statusSV = mHelper?.getView(R.id.status_scroll_view) as NestedScrollView?
        mHelper?.setClick(R.id.down_arrow, onClickListener = {
            dismiss()
        })

        // Retry from the error or empty view reloads the first page of 10 on the current tab.
        statusLayout?.setReTry(Runnable {
            loadRewardInfoByIndex(1, 10, isRealReward)
        })
        mRefreshLayout = mHelper?.getView(R.id.list) as GoogleStyleRefreshRecycleView?
        refreshController = RefreshController(mRefreshLayout).apply {
            setRefreshListener(object : RefreshController.OnAdapterRefreshListener {
                override fun onRefreshBegin() {
                    loadRewardInfoByIndex(1, 10, isRealReward)
                }

                // Load-more passes on the page and page size chosen by RefreshController, while
                // pull-to-refresh always restarts at page 1.
                override fun onLoadMoreBegin(page: Int, page_size: Int) {
                    loadRewardInfoByIndex(page, page_size, isRealReward)
                }
            })
        }

        mRefreshLayout?.getListLayout()?.let {
            val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rewardAdapter = RewardAdapter(context!!, false)
            val b = HashMap<String, Int>()
            b["bottom_decoration"] = context!!.resources!!.getDimension(R.dimen.dp_24).toInt()
            b["left_decoration"] = context!!.resources!!.getDimension(R.dimen.dp_12).toInt()
            b["right_decoration"] = context!!.resources!!.getDimension(R.dimen.dp_15).toInt()
            it.addItemDecoration(SpaceItemDecoration(b))
            it.layoutManager = linearLayoutManager
            it.adapter = rewardAdapter
        }

        goReward?.setOnClickListener {
            showCustomViewDialog(BottomSheet(LayoutMode.WRAP_CONTENT))
        }

        // Switching tabs shows the list, hides the status view and reloads from page 1 with the
        // new sort.
        rbGroup?.setOnCheckedChangeListener { _, checkedId ->
            mRefreshLayout?.visibility = View.VISIBLE
            statusSV?.visibility = View.GONE
            // 实时最新，否则打赏排行
            isRealReward = checkedId == R.id.real_reward
            loadRewardInfoByIndex(1, 10, isRealReward)
        }

        // RadioGroup.check fires the listener above only when the checked id changes, so the next
        // line sets the flag either way.
        rbGroup?.check(R.id.real_reward)
        isRealReward = rbGroup?.checkedRadioButtonId == R.id.real_reward

    }

    /**
     * flag true sorts by updateTime, false by price, both descending; storing the request in mCall
     * is what lets the handlers below tell its response apart from others.
     */
    private fun loadRewardInfoByIndex(page: Int, size: Int, flag: Boolean) {
        val params = HashMap<String, Any>().apply {
            put("goodsId", goodId)
        }
        mCall = Requestor.Found.CommonRecord("cont/order/giveBoard", params, size, page, if (flag) "updateTime" else "price", "desc")
    }

    /**
     * 自定义打赏金额
     */
    private fun showCustomViewDialog(dialogBehavior: DialogBehavior = ModalDialog) {
        // Shown on top of this dialog; the adapter and its callback are rebuilt each time it
        // opens.
        val dialog = MaterialDialog(context!!, dialogBehavior).show {
            customView(R.layout.custom_reward_view, scrollable = true, noVerticalPadding = true)
        }

        val customView = dialog.getCustomView()

        val rewardRV = customView.findViewById<RecyclerView>(R.id.reward_rv)
        val goReward = customView.findViewById<TextView>(R.id.go_reward)
        // Three columns, so the six amounts form two rows.
        val layoutManager = GridLayoutManager(context, 3)
        amountAdapter = RewardAmountAdapter(context!!, amountList)

        val b = HashMap<String, Int>()
        b["top_decoration"] = context!!.resources!!.getDimension(R.dimen.dp_8).toInt()
        b["left_decoration"] = context!!.resources!!.getDimension(R.dimen.dp_8).toInt()
        b["right_decoration"] = context!!.resources!!.getDimension(R.dimen.dp_8).toInt()
        b["bottom_decoration"] = context!!.resources!!.getDimension(R.dimen.dp_8).toInt()
        rewardRV.addItemDecoration(SpaceItemDecoration(b))

        amountAdapter?.callback = (object : RewardAmountAdapter.OnSelectedAmountCallback {
            override fun selectedAmount(price: String) {
                var randomAmout = price
                // A random amount is drawn each time that entry is tapped: for example
                // Math.random() = 0.5 gives 0.1 + 3 × 0.5 = 1.6 before DoubleUtil.format2.
                if (price.contains("随机打赏")) {
                    // 0.1- 3  随机
                    val random = Math.random()
                    randomAmout = DoubleUtil.format2(0.1 + (3 * random)).toString()
                }
                mPrice = randomAmout
            }

        })
        rewardRV.layoutManager = layoutManager
        rewardRV.adapter = amountAdapter

        goReward.setOnClickListener {
            // This preference is written on every tap, before the login and phone checks.
            AndroidKit.setPreference("res_reward_to_pay", true)
            if (loginState == 0) {//是否登陆
                AccountActivity.open(context!!)
                return@setOnClickListener
            }
            if (registed == 0) {//是否绑定电话
                ToastEx.show("请绑定手机号！！！")
                AccountActivity.openToType(context!!, "account_login_phone")
                return@setOnClickListener
            }
            // No order is built until an amount has been selected.
            val price = mPrice ?: return@setOnClickListener
            // goodId goes into the order together with a reward order type, identified by the
            // ordinal of ORDER_TYPE_REWARD_RESOURCE.
            val orderParam = OrderParam(goodId, 3, price.toDouble(), 4, 0, 0,
                    0, 0, 0, OrderType.ORDER_TYPE_REWARD_RESOURCE.ordinal)
            context?.let { PayActivity.open(it, orderParam) }
        }
    }


    companion object {
        const val KEY_GOOD_ID = "good_id"
        const val KEY_GOOD_TYPE = "good_type"
        @JvmStatic
        fun newInstance(goodId: Int, goodType: Int): RewardDialog {
            val rewardDialog = RewardDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_GOOD_ID, goodId)
            bundle.putInt(KEY_GOOD_TYPE, goodType)
            rewardDialog.arguments = bundle
            return rewardDialog
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(type: RetTypes.Media.OrderAddModel) {


    }

    override fun onResume() {
        super.onResume()
        // Reloads the first page on every resume, so the list also refreshes after returning from
        // payment or account screens.
        loadRewardInfoByIndex(1, 10, isRealReward)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        // Drops results that needHandle does not match to the current mCall; clearing mCall
        // afterwards lets a later duplicate of the same result be ignored.
        if (!ret.needHandle(mCall)) {
            return
        }
        mCall = null
        // Hands the total page count to the controller so it can decide whether more pages exist.
        refreshController?.onRefreshComplete(ret.pages)
        // A pull refresh replaces the list, while load-more appends to what the adapter already
        // holds.
        if (refreshController!!.isPullRefresh) {
            rewardAdapter?.clearData()
        }
        if (ret.list != null && ret.list.size > 0) {
            statusSV?.visibility = View.GONE
            mRefreshLayout?.visibility = View.VISIBLE
            rewardAdapter?.swapData(ret.list)
        } else {
            // An empty first page shows the EMPTY status; an empty later page leaves the loaded
            // items as they are.
            if (refreshController!!.isPullRefresh) {
                statusSV?.visibility = View.VISIBLE
                mRefreshLayout?.visibility = View.VISIBLE
                statusLayout?.switchStatus(StatusFrameLayout.Status.EMPTY)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(error: RetTypes.Error) {
        if (!error.needHandle(mCall)) {
            return
        }
        // -1 ends the refresh or load-more animation without a page count.
        refreshController?.onRefreshComplete(-1)
        mCall = null
        statusSV?.visibility = View.VISIBLE
        mRefreshLayout?.visibility = View.VISIBLE
        statusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
        ToastEx.show(error.errorMsg)
    }


    override fun windowHeight(): Int {
        // Sheet height is 70% of the screen, e.g. 2000 px gives 1400 px.
        return (DeviceUtil.getScreenHeight(context) * 0.7).toInt()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_sheet_reward
    }

    override fun gravity(): Int {
        return Gravity.BOTTOM
    }

}
