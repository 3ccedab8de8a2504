/*
 * Builds a reward panel for one item inside a BottomSheetLayout. It inflates the panel and wires
 * its views on construction, and it registers itself with EventBus at the same time. A radio group
 * requests the reward board, and a button opens an amount picker dialog whose chosen price is sent
 * as an order. Replies come back asynchronously through the main-thread subscribers, which refill
 * the list or show an error toast, so onDestroy must be called to unregister.
 */
package com.pelbefen.century.manager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.afollestad.materialdialogs.DialogBehavior
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.ModalDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.pelbefen.century.R
import com.pelbefen.century.adapter.RewardAdapter
import com.pelbefen.century.adapter.RewardAmountAdapter
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.factory.home.decoration.SpaceItemDecoration
import com.pelbefen.century.net.Requestor
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.widget.refresh.GoogleStyleRefreshRecycleView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call

/**
 * goodId is sent with both the board request and the order request; goodType is sent only with the
 * order.
 */
class RewardManager(val context: Context,
                    val bottomSheetLayout: BottomSheetLayout,
                    val goodId: Int = 0,
                    val goodType: Int =0
) {
    private var root: View? = null
    private var rewardRecyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var rbGroup: RadioGroup? = null
    private var goReward: TextView? = null

    /**
     * Holds the last price reported by the amount adapter. It stays null until one is chosen, and
     * it lasts across dialog openings because this manager outlives each dialog.
     */
    private var mPrice: String? = null
    private var rewardAdapter: RewardAdapter? = null
    private var amountAdapter: RewardAmountAdapter? = null
    /**
     * Six labels are shown in a three-column grid, which gives two rows; the price string reported
     * for each one comes from RewardAmountAdapter.
     */
    private var amountList = mutableListOf("0.1-3元\n随机打赏","5元","10元","15元","20元","输入金额")
    private var call: Call<String>? = null

    init {
        // Registering before initView means the subscribers are already in place when the initial
        // rb_time check fires a board request.
        EventBusUtil.register(this)
        // Passing false lets the parent supply layout params without attaching the view;
        // showBottomSheet attaches it later.
        root = LayoutInflater.from(context).inflate(R.layout.layout_sheet_reward, bottomSheetLayout as ViewGroup, false)
        initView()
    }

    fun initView() {
        rbGroup = root?.findViewById(R.id.rb_group)
        goReward = root?.findViewById(R.id.go_reward)
        // The list is the inner listLayout of the refresh widget, not the widget itself.
        rewardRecyclerView = root?.findViewById<GoogleStyleRefreshRecycleView>(R.id.list)?.listLayout

        if (rewardRecyclerView != null) {
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rewardAdapter = RewardAdapter(context, false)
            val decorationMap = HashMap<String, Int>()
            // getDimension returns pixels as a float, and toInt truncates them.
            decorationMap["bottom_decoration"] = (context.resources.getDimension(R.dimen.dp_24).toInt())
            decorationMap["left_decoration"] = (context.resources.getDimension(R.dimen.dp_12).toInt())
            decorationMap["right_decoration"] = (context.resources.getDimension(R.dimen.dp_15).toInt())
            rewardRecyclerView!!.addItemDecoration(SpaceItemDecoration(decorationMap))
            rewardRecyclerView!!.layoutManager = layoutManager
            rewardRecyclerView!!.adapter = rewardAdapter
        }

        if (goReward != null) {
            goReward!!.setOnClickListener{
                showCustomViewDialog(BottomSheet(LayoutMode.WRAP_CONTENT))
            }
        }

        if (rbGroup != null){
            // Reload the reward board sorted by time or by price
            rbGroup!!.setOnCheckedChangeListener { group, checkedId ->
                val hashMap = HashMap<String, Any>()
                hashMap["goodsId"] = goodId
                // Any checked id other than rb_time selects price ordering; both orderings are
                // descending.
                Requestor.Found.CommonRecord("cont/order/giveBoard", hashMap, 10, 1,if (checkedId == R.id.rb_time) "updateTime" else "price", "desc")
            }
        }

        // RadioGroup.check returns early if rb_time is already checked, and in that case no
        // initial request is sent from here.
        rbGroup?.check(R.id.rb_time)
    }

    /**
     * Attaches the inflated panel to the sheet; nothing is shown if inflation left root null.
     */
    fun showBottomSheet(){
        root?.let {
            bottomSheetLayout.showWithSheetView(it)
        }
    }

    /**
     * The only caller passes a wrap-content BottomSheet instead of the default modal behaviour.
     */
    private fun showCustomViewDialog(
        dialogBehavior: DialogBehavior = ModalDialog) {
        MaterialDialog(context, dialogBehavior).show {
            customView(R.layout.custom_reward_view,
                scrollable = true,
                noVerticalPadding = true)
        }.getCustomView().let { customView ->
            val rv = customView.findViewById<RecyclerView>(R.id.reward_rv)
            val goRewardView = customView.findViewById<TextView>(R.id.go_reward)
            val layoutManager = GridLayoutManager(context, 3)
            // Each opening creates a new adapter and overwrites the previous reference.
            amountAdapter = RewardAmountAdapter(context, amountList)

            val decorationMap = HashMap<String, Int>()
            decorationMap["top_decoration"] = context.resources.getDimension(R.dimen.dp_8).toInt()
            decorationMap["left_decoration"] = context.resources.getDimension(R.dimen.dp_8).toInt()
            decorationMap["right_decoration"] = context.resources.getDimension(R.dimen.dp_8).toInt()
            decorationMap["bottom_decoration"] = context.resources.getDimension(R.dimen.dp_8).toInt()
            rv.addItemDecoration(SpaceItemDecoration(decorationMap))
            amountAdapter?.callback = (object : RewardAmountAdapter.OnSelectedAmountCallback{
                override fun selectedAmount(price: String) {
                    mPrice = price
                }
            })
            rv.layoutManager = layoutManager
            rv.adapter = amountAdapter
            goRewardView.setOnClickListener{
                // Until an amount has been selected, tapping the button sends nothing.
                val price = mPrice ?: return@setOnClickListener
                Requestor.Media.goRewardAction("cont/order/add", goodId, goodType, price.toDouble())
            }
        }
    }

    /**
     * EventBus tells subscribers apart by parameter type, so the two handleProtocol overloads
     * receive different events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Found.CommonInfo) {
        call = null
        // Replaces the list contents with the board returned by the request.
        rewardAdapter?.swapData(ret.list)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: RetTypes.Media.OrderAddModel) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleError(error: RetTypes.Error) {
        // Every RetTypes.Error posted while this instance is registered shows a toast, whichever
        // request produced it.
        ToastEx.show(error.errorMsg)
    }

    fun onDestroy(){
        // No replies are delivered after this, and further use of the panel shows no results.
        EventBusUtil.unregister(this)
    }
}
