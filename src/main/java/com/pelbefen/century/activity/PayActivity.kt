/*
 * Runs a checkout screen for one order described by an OrderParam passed in the launching Intent.
 * init reads the order, then requestData picks one detail request based on the order type; its
 * EventBus handler fills the name and price labels and sets mPrice and tempPrice, and resource and
 * sign-up orders then also fetch a coupon count. Coupon picks (onActivityResult) and points picks
 * (selectIntegral) subtract from mPrice and redraw through setRealPrice. toPay posts the order to
 * one of two endpoints, and the reply either counts as paid at once or starts WeChat Pay, whose
 * result comes back as an InnerPoster. handlePaySuccess then opens an H5 page or posts an event,
 * and closes the screen.
 */
package com.pelbefen.century.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.pelbefen.century.base.BaseActivity
import com.pelbefen.century.connectivity.base.ConnectivityProvider
import com.pelbefen.century.constant.Urls
import com.pelbefen.century.dialog.IntegralDialog
import com.pelbefen.century.exts.ToastEx
import com.pelbefen.century.helper.AndroidKit
import com.pelbefen.century.helper.IntentHelper
import com.pelbefen.century.helper.doOnApplyWindowInsets
import com.pelbefen.century.manager.WXUtil
import com.pelbefen.century.model.InnerPoster
import com.pelbefen.century.model.LiveInfo
import com.pelbefen.century.model.OrderParam
import com.pelbefen.century.model.OrderType
import com.pelbefen.century.model.OrderType.*
import com.pelbefen.century.model.PaySuccessEvent
import com.pelbefen.century.model.RetrainingInfoReceive
import com.pelbefen.century.net.ProtocolType
import com.pelbefen.century.net.Requestor.Media
import com.pelbefen.century.net.Requestor.Pay
import com.pelbefen.century.net.RetTypes
import com.pelbefen.century.net.RetTypes.Error
import com.pelbefen.century.net.RetTypes.Media.CouponModel
import com.pelbefen.century.net.RetTypes.Media.MediaModel
import com.pelbefen.century.net.RetTypes.Member.MemberStatusInfo
import com.pelbefen.century.net.RetTypes.Pay.ActivityCenterModel
import com.pelbefen.century.net.RetTypes.Pay.AffiliateInfoModel
import com.pelbefen.century.net.RetTypes.Pay.MarketingModel
import com.pelbefen.century.net.RetTypes.Pay.OrderModel
import com.pelbefen.century.net.RetTypes.Pay.OrderToModel
import com.pelbefen.century.net.RetTypes.Pay.PomegranateInfoModel
import com.pelbefen.century.utils.DoubleUtil.format2
import com.pelbefen.century.utils.DoubleUtil.roundDouble
import com.pelbefen.century.utils.EventBusUtil
import com.pelbefen.century.R
import com.pelbefen.century.widget.StatusFrameLayout
import com.pelbefen.century.widget.ToolBarEx

import java.io.Serializable

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call

/**
 * Implements OnSelectIntegralListener so IntegralDialog can report the chosen points through
 * selectIntegral.
 */
class PayActivity : BaseActivity(), IntegralDialog.OnSelectIntegralListener {
    /**
     * Goods id copied from OrderParam.goodsId in setParam, -1 until then; it is the id sent to the
     * detail requests, the coupon count query and the coupon picker.
     */
    private var resId = -1
    /**
     * Coupon chosen in SelectCouponActivity, 0 meaning none; toPay sends it as cardReceiveId.
     */
    private var couponId = 0
    /**
     * Count from the last successful CouponModel reply, shown again when a coupon pick carries no
     * money.
     */
    private var couponCounts = 0
    private var goodType = 0
    private var retrainInfo: RetrainingInfoReceive? = null

    /**
     * Each Call field holds the request in flight for one reply type; the matching handleProtocol
     * passes it to needHandle, returns early when that is false, and otherwise sets the field to
     * null.
     */
    private var mResCall: Call<String>? = null
    private var mCouponCall: Call<String>? = null
    private var mOrderCall: Call<String>? = null
    private var mActivityCall: Call<String>? = null
    private var mAffiliateCall: Call<String>? = null
    private var mChannelCall: Call<String>? = null
    private var mOrder2Call: Call<String>? = null
    private var mMarketCall: Call<String>? = null
    private var mPomegranateCall: Call<String>? = null

    /**
     * Amount to pay as currently shown: it starts from OrderParam.price, may be replaced by a
     * reply handler, and then has coupon money and points money subtracted from it.
     */
    private var mPrice = 0.0
    private var affiliateInfoModel: RetTypes.Pay.AffiliateInfoModel? = null
    private var activityCenterModel: RetTypes.Pay.ActivityCenterModel? = null
    private var liveInfo: LiveInfo? = null // 课程回放， 房间预约
    private var marketingModel: RetTypes.Pay.MarketingModel? = null
    private var pomegranateInfo: RetTypes.Pay.PomegranateInfoModel? = null
    private var orderParam: OrderParam? = null
    /**
     * Set from the resource's marketing id for join-group and flash-sale orders; handlePaySuccess
     * uses it in the /buyDetail path.
     */
    private var marketingId :Int = 0
    private var cachePosition = -1 // 优惠券的使用位置
    private var selectedMoney = 0.0 // 优惠券已优惠的钱数
    /**
     * Base price saved each time a handler sets mPrice; onActivityResult restores mPrice from it
     * when the coupon is cleared.
     */
    private var tempPrice = 0.0
    private var mPayLayout: LinearLayout? = null
    private var mStatusLayout: StatusFrameLayout? = null
    private var  orderId :Int = 0 //专业线下课订单ID
    /**
     * requestDataByNetState sets it while offline and clears it after sending the request again
     * once back online.
     */
    private var netSlowly: Boolean = false// 网络情况不好的标记; true 代表网络慢，恢复后需要重新请求
    private lateinit var integralDialog: IntegralDialog
    /**
     * Points picked in IntegralDialog; toPay sends them as points, while integralCovertMoney is
     * the money they cover.
     */
    private var integral = 0
    private var integralCovertMoney = 0f
    private var totalAmount: Int = 0


    companion object {

        const val RES_ID:String = "id"
        const val GOOD_TYPE = "good_type"
        const val ORDER_PARAM = "order_param"
        /**
         * onActivityResult only accepts coupon results that carry this request code.
         */
        const val REQUEST_CODE = 1100
        @JvmStatic
        fun open(context: Context, orderParams: OrderParam): Boolean {
            val intent = Intent(context, PayActivity::class.java)
            intent.putExtra(ORDER_PARAM, orderParams as Serializable)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return IntentHelper.OpenIntent(context, intent)
        }
    }

    override fun getContentId(): Int {
        return R.layout.activity_pay
    }

    override fun init(savedInstanceState: Bundle?) {
        // register_bus runs before any request goes out, since every reply reaches this screen
        // through the @Subscribe handlers.
        register_bus()
        if (intent.hasExtra(ORDER_PARAM)) {
            orderParam = intent.getSerializableExtra(ORDER_PARAM) as OrderParam
        }

        // setParam must run after orderParam is read, because it copies goods id, type and price
        // out of it. Without an ORDER_PARAM extra, orderParam stays null, prices stay 0 and
        // requestData does nothing.
        setParam()

        val userIntegral = AndroidKit.getIntPreference("integral", 0)
        println("TAG    payActivity -->>> userIntegral  :  $userIntegral")

        val toolbarEx = findViewById<ToolBarEx>(R.id.toolbar_ex)
        toolbarEx.doOnApplyWindowInsets()

        findViewById<ToolBarEx>(R.id.toolbar_ex).setColorFilter(resources.getColor(R.color.black_03))
        findViewById<ToolBarEx>(R.id.toolbar_ex).setTitleSize(17)

        // The dialog is built with the points balance read from preferences; its choice comes back
        // through selectIntegral.
        integralDialog = IntegralDialog.newInstance(userIntegral)
        integralDialog.selectIntegralListener = this


        val mHelper = mHelper
        mHelper?.let {
            mPayLayout = it.getView(R.id.pay_layout) as LinearLayout?


            mStatusLayout = it.getView(R.id.status_layout) as StatusFrameLayout?
            mStatusLayout?.setReTry(Runnable { requestData() })

            it.setClick(
                    R.id.pay_now,
                    View.OnClickListener { toPay() })

            it.setClick(
                    R.id.choice_tv,
                    View.OnClickListener {
                        if (!integralDialog.isShow()) integralDialog.show(this)
                    }
            )

            it.setClick(
                    R.id.coupon_nums_tv,
                    View.OnClickListener {
                        // Opens the coupon picker with the goods id, the current mPrice and the
                        // chosen coupon; the pick comes back in onActivityResult.
                        SelectCouponActivity.openForResult(this, resId, 3, mPrice, couponId)
                    }
            )
        }

        // The pay layout is shown and the status view hidden before the first request; the Error
        // handler reverses this.
        mPayLayout?.visibility = View.VISIBLE
        mStatusLayout?.visibility = View.GONE
        requestData()
    }

    override fun stateChangeCallback(state: ConnectivityProvider.NetworkState) {
        requestDataByNetState()
    }


    /**
     * When connectivity returns after a loss, netSlowly makes it send the detail request once
     * more; while offline it only sets the flag and switches the status view to NORMAL.
     */
    private fun requestDataByNetState() {
        if (hasInternet) {
            if (netSlowly) {
                netSlowly = false
                requestData()
            }
            mPayLayout?.visibility = View.VISIBLE
            mStatusLayout?.visibility = View.GONE
        } else {
            netSlowly = true
            mPayLayout?.visibility = View.GONE
            mPayLayout?.visibility = View.VISIBLE
            mStatusLayout?.switchStatus(StatusFrameLayout.Status.NORMAL)
        }
    }


    /**
     * Chooses one detail request from the OrderParam order type, compared by enum ordinal, and
     * sets mixed_ll visibility for it. Send-to-friend orders with goodsType 3 load like resources.
     * Other send-to-friend orders and any type not listed show the fixed VIP label with the
     * OrderParam price, without a request. The reply handler may change mixed_ll again.
     */
    private fun requestData() {
        orderParam?.apply {
            when (orderType) {
                ORDER_TYPE_RESOURCE.ordinal -> {
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll!!.visibility = View.VISIBLE
                    requestResourceInfo()
                }
                ORDER_TYPE_SEND_FRIEND.ordinal -> {
                    if (goodsType == 3) {
                        val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                        mixed_ll.visibility = View.VISIBLE
                        requestResourceInfo()
                    } else {
                        setVipMemberInfo()
                    }
                }
                ORDER_TYPE_MARKETING_SET_MEAL.ordinal -> {
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll.visibility = View.GONE
                    requestMarketingInfo()
                }
                ORDER_TYPE_REWARD_RESOURCE.ordinal,
                ORDER_TYPE_LIVE_CLASS.ordinal,
                ORDER_TYPE_MARKETING_FLASH_SALE.ordinal,
                ORDER_TYPE_MARKETING_JOIN_GROUP.ordinal -> {
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll.visibility = View.GONE
                    requestResourceInfo()
                }
                ORDER_TYPE_GRANADA_SIGN.ordinal ->{
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll.visibility = View.VISIBLE
                    requestActivityCenterInfo()
                }
                ORDER_TYPE_LINE_CLASS.ordinal ->{
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll.visibility = View.GONE
                    requestActivityCenterInfo()
                }
                ORDER_TYPE_AFFILIATE.ordinal -> {
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll.visibility = View.GONE
                    requestAffiliateInfo()
                }
                ORDER_TYPE_VIP_GRANADA.ordinal -> {
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll.visibility = View.GONE
                    requestPomegranateInfo()
                }
                ORDER_TYPE_LIVE_BUY.ordinal ,
                ORDER_TYPE_REWARD_LIVE_ADMIRE.ordinal ->{ // 全民直播
                    val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll.visibility = View.GONE
                    requestLiveInfo()
                }
                else -> setVipMemberInfo()
            }
        }
    }

    /**
     * Uses mPrice as set by setParam, so the labels show the price passed in OrderParam.
     */
    private fun setVipMemberInfo() {
        val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
        mixed_ll.visibility = View.GONE
        findViewById<TextView>(R.id.order_name).text = "VIP会员"
        findViewById<TextView>(R.id.order_amount).text = roundDouble(mPrice) + "元"
        findViewById<TextView>(R.id.price).text = "￥" + roundDouble(mPrice)
    }

    private fun setParam() {
        // retraining_info holds a JSON RetrainingInfoReceive; only line-class orders read it in
        // toPay, and the OrderToModel handler empties it once WeChat Pay starts.
        val retrainInfoString = AndroidKit.getStringPreference("retraining_info", "")
        if (!TextUtils.isEmpty(retrainInfoString)) {
            retrainInfo = Gson().fromJson(retrainInfoString, RetrainingInfoReceive::class.java)
        }

        orderParam?.apply {
            resId = goodsId
            goodType = goodsType
            mPrice = price
            // tempPrice starts equal to mPrice, so clearing a coupon before any reply arrives
            // returns to the OrderParam price.
            tempPrice = mPrice
        }
    }

    /**
     * Builds the order from OrderParam and the current discounts. Set meal, join group, flash
     * sale, sign-up and line-class orders go as a JSON body to pay/order/add and are answered by
     * OrderToModel. All other types go as a map to cont/order/add/v2 and are answered by
     * OrderModel.
     */
    private fun toPay() {
        orderParam?.apply {
            if (this.orderType == OrderType.ORDER_TYPE_MARKETING_SET_MEAL.ordinal ||
                    this.orderType == OrderType.ORDER_TYPE_MARKETING_JOIN_GROUP.ordinal ||
                    this.orderType == OrderType.ORDER_TYPE_MARKETING_FLASH_SALE.ordinal ||
                    this.orderType == OrderType.ORDER_TYPE_GRANADA_SIGN.ordinal ||
                    this.orderType == OrderType.ORDER_TYPE_LINE_CLASS.ordinal
            ) {
                val param2 = JSONObject()
                if (this.orderType == OrderType.ORDER_TYPE_MARKETING_SET_MEAL.ordinal ||
                        this.orderType == OrderType.ORDER_TYPE_MARKETING_JOIN_GROUP.ordinal ||
                        this.orderType == OrderType.ORDER_TYPE_MARKETING_FLASH_SALE.ordinal
                ) {
                    // Coupon and points go here only for the three marketing types; sign-up orders
                    // add them below, and the coupon only when one was picked.
                    param2.put("cardReceiveId", couponId)
                    param2.put("points", integral)
                }
                param2.put("type",type)
                param2.put("typeId", typeId)
                param2.put("tradeType", "APP")
                // this is the OrderParam receiver of apply, so totalAmount, type and typeId are
                // read from OrderParam, not from the activity field named totalAmount.
                param2.put("totalAmount", this.totalAmount)

                // totalMoney is the discounted mPrice as the text returned by roundDouble.
                param2.put("totalMoney", roundDouble(mPrice))

                if (this.orderType == OrderType.ORDER_TYPE_GRANADA_SIGN.ordinal) {
                    param2.put("msgFormId", msgFormId)

                    if (couponId > 0) {
                        param2.put("cardReceiveId", couponId)
                    }
                    param2.put("points", integral)
                }


                if (this.orderType == OrderType.ORDER_TYPE_LINE_CLASS.ordinal) {//专业线下课提交的参数不同
                    val retrainInfo = retrainInfo
                    if (retrainInfo != null) {
                        val array = JSONArray()
                        // put replaces the type written above, so line-class orders send the type
                        // from the saved retraining info; without saved info they go without
                        // appointCourseDetailList.
                        param2.put("type", retrainInfo.type)
                        // One JSON object per appointed course, carrying its contact person id,
                        // type and money.
                        for (appointCourseDetailListBean in retrainInfo.appointCourseDetailList) {
                            val obj = JSONObject()
                            obj.put("contactPersonId", appointCourseDetailListBean.contactPersonId)
                            obj.put("type", appointCourseDetailListBean.type)
                            obj.put("money", appointCourseDetailListBean.money)
                            array.put(obj)
                        }
                        param2.put("appointCourseDetailList", array)
                    }
                }
                mOrder2Call = Pay.getOrderPayInfo2("pay/order/add", param2.toString())
            } else {

                val param = HashMap<String, Any>()
                // In this branch only resource and send-to-friend orders send the coupon and
                // points.
                if (this.orderType == OrderType.ORDER_TYPE_RESOURCE.ordinal || this.orderType == OrderType.ORDER_TYPE_SEND_FRIEND.ordinal) {
                    param["cardReceiveId"] = couponId
                    param["points"] = integral
                }
                param["goodsId"] = resId
                param["goodsType"] = goodType
                param["price"] = roundDouble(mPrice)  //实际支付

                param["tradeType"] = "APP"
                param["type"] = type

                if (this.orderType == OrderType.ORDER_TYPE_LIVE_BUY.ordinal
                        || this.orderType == OrderType.ORDER_TYPE_REWARD_LIVE_ADMIRE.ordinal
                        || this.orderType == OrderType.ORDER_TYPE_LIVE_CLASS.ordinal) {
                    // Live purchase, live admire and live class orders also send the OrderParam
                    // channelId.
                    param["channelId"] = channelId
                }

                if (this.orderType == OrderType.ORDER_TYPE_AFFILIATE.ordinal || this.orderType == OrderType.ORDER_TYPE_VIP_GRANADA.ordinal) {
                    param["msgFormId"] = msgFormId
                }
                mOrderCall = Pay.getOrderPayInfo("cont/order/add/v2", param)
            }
        }
    }


    /**
     * 营销查询
     */
    private fun requestMarketingInfo() {
        val param = HashMap<String, String>()
        param["id"] = resId.toString()
        mMarketCall = Pay.getMarketingDetails("marketing/get", param)
    }


    /**
     * 普通课查询
     */
    private fun requestResourceInfo() {
        val param = HashMap<String, Any>()
        param["id"] = resId
        mResCall = Media.getCourseVideoDetails("cont/resource/get/v2", param)
    }

    /**
     * 活动中心查询
     */
    private fun requestActivityCenterInfo() {
        val param = HashMap<String, String>()
        param["id"] = resId.toString()
        mActivityCall = Pay.getActivityCenterDetails("activity/center/get", param)

    }

    /**
     * 分销商品查询
     */
    private fun requestAffiliateInfo() {
        val param = HashMap<String, String>()
        param["id"] = resId.toString()
        mAffiliateCall = Pay.getAffiliateDetails("deal/product/get", param)

    }

    /**
     * 课程回放 房间预约请求信息
     */
    private fun requestLiveInfo() {
        val userId:Int = AndroidKit.getIntPreference("user_id", 0)
        // The channel id goes in the path, and the stored user_id (0 when unset) is sent as text.
        mChannelCall = Media.getLiveDetailById("live/channel/id/${resId}",userId.toString())

    }

    /**
     * 开通会员请求信息
     */
    private fun requestPomegranateInfo() {
        // Sends no goods id; the reply only supplies the name, and the price stays the OrderParam
        // price.
        mPomegranateCall = Pay.getPomegranateWillDetails("cont/rights/get/member/slh")
    }


    /**
     * 获取对应的优惠券数量
     */
    private fun requestCouponCounts() {
        // couponType is "4" for sign-up orders and "3" for every other type, including when
        // orderParam is null. The amount sent is mPrice at call time, so callers must run this
        // after the reply handler has set the price.
        val param = HashMap<String, String>()
        orderParam?.apply {
            if (this.orderType == OrderType.ORDER_TYPE_GRANADA_SIGN.ordinal) {
                param["couponType"] = "4"
            } else {
                param["couponType"] = "3"
            }
        }
        param["couponTypeId"] = resId.toString()
        param["couponTypeMoney"] = roundDouble(mPrice)
        mCouponCall = Media.getEnabledCouponAmount("card/receive/enabledCouponAmount/get", param)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: MediaModel) {
        if (!ret.needHandle(mResCall)) return

        mResCall = null

        // setPayBaseInfo runs first so requestCouponCounts sends the price it sets; the mixed_ll
        // choice below overrides the one made inside setPayBaseInfo.
        setPayBaseInfo(ret)

        orderParam?.apply {
            if (this.orderType == OrderType.ORDER_TYPE_RESOURCE.ordinal || this.orderType == OrderType.ORDER_TYPE_SEND_FRIEND.ordinal) {
                val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                mixed_ll!!.visibility = View.VISIBLE
                requestCouponCounts()
            } else {
                val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                mixed_ll!!.visibility = View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: MarketingModel) {
        if (!ret.needHandle(mMarketCall)) return

        mMarketCall = null

        marketingModel = ret

        setMarketOrderInfo()

    }

    /**
     * 活动中心返回数据处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: ActivityCenterModel) {
        if (!ret.needHandle(mActivityCall)) return

        mActivityCall = null

        activityCenterModel = ret

        // setActivityOrderInfo sets mPrice before the coupon query reads it; only sign-up orders
        // show mixed_ll and query coupons.
        setActivityOrderInfo()

        orderParam?.apply {
            if (this.orderType == OrderType.ORDER_TYPE_GRANADA_SIGN.ordinal) {
                val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                mixed_ll.visibility = View.VISIBLE
                requestCouponCounts()
            } else {
                val mixed_ll = findViewById<LinearLayout>(R.id.mixed_ll)
                mixed_ll!!.visibility = View.GONE
            }
        }

    }

    /**
     * 分销商品返回数据处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: AffiliateInfoModel) {
        if (!ret.needHandle(mAffiliateCall)) return

        mAffiliateCall = null

        affiliateInfoModel = ret

        setAffiliateOrderInfo()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: PomegranateInfoModel) {
        if (!ret.needHandle(mPomegranateCall)) return

        mPomegranateCall = null

        pomegranateInfo = ret

        setPomegranateOrderInfo()

    }


    /**
     * 课程回放返回
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(model: LiveInfo) {
        if (!model.needHandle(mChannelCall)) return

        mChannelCall = null

        liveInfo = model

        setLiveOrderInfo()
    }

    /**
     * 普通课返回数据处理
     */
    private fun setPayBaseInfo(ret: MediaModel?) {
        // Picks the price to show from the resource reply, the member info saved under member_info
        // and the order type, then records it as the base price.
        if (ret == null) return
        val mHelper = mHelper
        mHelper?.apply {
            setText(R.id.order_name, ret.title)
            val memberStatusInfoString = AndroidKit.getStringPreference("member_info", "")

            // When the parse yields null, the whole price block is skipped, so mPrice and the
            // labels keep their earlier values.
            val statusInfo = Gson().fromJson(memberStatusInfoString, MemberStatusInfo::class.java)

            var temp = ""
            if (statusInfo != null) {
                orderParam?.apply {
                    when (orderType) {
                        // Live class orders and goodsType 3 send-to-friend orders take ret.price.
                        // For other types, a resource with isRights 0 takes memberPrice for an
                        // inside member, or else ret.price when rightsType is 2 or 3.
                        ORDER_TYPE_LIVE_CLASS.ordinal -> {
                            temp = format2(ret.price)
                        }
                        ORDER_TYPE_SEND_FRIEND.ordinal -> {
                            if (goodsType == 3) {
                                temp = format2(ret.price)
                            }
                        }
                        else -> {
                            //判断是否是分销商
                            if (ret.isRights == 0) { //如果不是
                                if (statusInfo.isInsideMember) {   //判断是否是内部会员
                                    temp = format2(ret.memberPrice)

                                } else if (ret.rightsType == 2) {
                                    temp = format2(ret.price)

                                } else if (ret.rightsType == 3) {
                                    temp = format2(ret.price)
                                }
                            }
                        }
                    }
                }

                mPrice = temp.toDouble()

                orderParam?.apply {
                    when (orderType) {
                        // For the marketing types, reward resources and live classes, the
                        // OrderParam price replaces the resource price chosen above.
                        ORDER_TYPE_MARKETING_SET_MEAL.ordinal,
                        ORDER_TYPE_MARKETING_JOIN_GROUP.ordinal,
                        ORDER_TYPE_MARKETING_FLASH_SALE.ordinal,
                        ORDER_TYPE_REWARD_RESOURCE.ordinal,
                        ORDER_TYPE_LIVE_CLASS.ordinal ->{
                            mPrice = this.price
                            val temp = "TAG  mPrice -->>> 222  $mPrice"
                            println(temp)

                        }
                    }

                    when (orderType) {
                        ORDER_TYPE_MARKETING_JOIN_GROUP.ordinal,
                        ORDER_TYPE_MARKETING_FLASH_SALE.ordinal ->{
                            // This marketing id becomes the /buyDetail path in handlePaySuccess.
                            marketingId = ret.marketing.id
                        }
                    }
                }


                tempPrice = mPrice  //存储原始价格

                val message = "TAG  mPrice -->>> 1111  $mPrice"
                println(message)

                setText(R.id.order_amount, roundDouble(mPrice) + "元")
                setText(R.id.price, roundDouble(mPrice))
            }

            // When marketing data is present, mixed_ll shows only if marketingStatus is 0 and
            // isRights is not 1.
            if (ret.marketing != null) {
                if (ret.marketing.marketingStatus == 0 && ret.isRights != 1) {
                    val mixed_ll = this@PayActivity.findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll!!.visibility = View.VISIBLE
                } else {
                    val mixed_ll = this@PayActivity.findViewById<LinearLayout>(R.id.mixed_ll)
                    mixed_ll!!.visibility = View.GONE
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: OrderModel) {
        // A reply with wxPayResult starts WeChat Pay when packageValue is set, and success then
        // waits for the InnerPoster result; a reply without wxPayResult is treated as already
        // paid.
        if (!ret.needHandle(mOrderCall)) return

        mOrderCall = null
        val wxPayResult = ret.wxPayResult
        if (wxPayResult != null) {
            if (wxPayResult.packageValue != null) {
                WXUtil.wxPay(
                        wxPayResult.prepayId,
                        wxPayResult.packageValue,
                        wxPayResult.nonceStr,
                        wxPayResult.paySign,
                        wxPayResult.timeStamp)
            }
        } else {
            handlePaySuccess()  //无需微信支付
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: OrderToModel) {
        if (!ret.needHandle(mOrder2Call)) return

        mOrder2Call = null

        // orderId is kept for the line-class success path /unPay/{orderId}.
        orderId = ret.resultId

        if (ret.packageValue == null) {
            handlePaySuccess()  //无需微信支付
        } else {
            if (ret.packageValue != null) {
                // The saved retraining info is emptied once payment starts, so setParam will not
                // load it for a later order.
                AndroidKit.setPreference("retraining_info", "")
                WXUtil.wxPay(ret.prepayId, ret.packageValue, ret.nonceStr, ret.paySign, ret.timeStamp)
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: CouponModel) {

        mCouponCall = null
        // With result 1, zero coupons shows the no-coupon text and disables the selector; any
        // other count is shown with the selector enabled. Other results leave the label as it was.
        if (ret.result == 1) { // 查询成功

            couponCounts = ret.data

            val mHelper = mHelper
            mHelper?.let {
                if (ret.data == 0) {
                    it.setText(R.id.coupon_nums_tv, "无可用")
                    it.setEnable(false, R.id.coupon_nums_tv)
                } else {
                    it.setText(R.id.coupon_nums_tv, ret.data.toString() + "张")
                    it.setEnable(true, R.id.coupon_nums_tv)
                }
            }
        }
    }


    /**
     * 错误处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(ret: Error) {
        // Every error resets these pending calls, then swaps the pay layout for the error page,
        // whose retry set in init reruns requestData.
        mResCall = null
        mCouponCall = null
        mChannelCall = null
        mActivityCall = null
        mAffiliateCall = null
        mPomegranateCall = null
        mOrder2Call = null
        mOrderCall = null

        ToastEx.show(ret.errorMsg)
        mPayLayout?.visibility = View.GONE
        mStatusLayout?.visibility = View.VISIBLE
        mStatusLayout?.switchStatus(StatusFrameLayout.Status.ERROR)
    }

    /**
     * Writes the marketing id into OrderParam.typeId, which toPay sends as typeId and
     * handlePaySuccess uses in the set-meal path; the price stays the OrderParam price.
     */
    private fun setMarketOrderInfo() {
        if (marketingModel == null) return

        findViewById<TextView>(R.id.order_name).text = marketingModel!!.name
        orderParam?.apply {
            mPrice = price
            tempPrice = mPrice
            typeId = marketingModel!!.id
        }

        findViewById<TextView>(R.id.order_amount).text = roundDouble(mPrice) + "元"
        findViewById<TextView>(R.id.price).text = "￥" + roundDouble(mPrice)
    }


    private fun setActivityOrderInfo() {
        if (activityCenterModel == null) return

        findViewById<TextView>(R.id.order_name).text = activityCenterModel!!.name

        // The reply's price is replaced by the OrderParam price whenever orderParam is set, so it
        // only shows when orderParam is null.
        mPrice = activityCenterModel!!.price
        orderParam?.apply {
            mPrice = price
        }
        tempPrice = mPrice

        findViewById<TextView>(R.id.order_amount).text = roundDouble(mPrice) + "元"
        findViewById<TextView>(R.id.price).text = "￥" + roundDouble(mPrice)
    }

    private fun setAffiliateOrderInfo() {
        if (affiliateInfoModel == null) return

        findViewById<TextView>(R.id.order_name).text = affiliateInfoModel!!.name

        // Unlike the other handlers, the affiliate price comes from the reply, not from
        // OrderParam.
        mPrice = affiliateInfoModel!!.price
        tempPrice = mPrice

        findViewById<TextView>(R.id.order_amount).text = roundDouble(mPrice) + "元"
        findViewById<TextView>(R.id.price).text = "￥" + roundDouble(mPrice)
    }

    private fun setPomegranateOrderInfo() {
        // Only the name comes from the reply; mPrice is still the OrderParam price from setParam.
        findViewById<TextView>(R.id.order_name).text = pomegranateInfo?.name

        findViewById<TextView>(R.id.order_amount).text = roundDouble(mPrice) + "元"
        findViewById<TextView>(R.id.price).text = "￥" + roundDouble(mPrice)
    }

    private fun setLiveOrderInfo() {
        if (liveInfo == null) return

        findViewById<TextView>(R.id.order_name).text = liveInfo!!.name
        orderParam?.apply {
            mPrice = price
            tempPrice = mPrice
        }

        findViewById<TextView>(R.id.order_amount).text = roundDouble(mPrice) + "元"
        findViewById<TextView>(R.id.price).text = "￥" + roundDouble(mPrice)
    }


    /**
     * A picked coupon subtracts its money from the current mPrice, while coupon id 0 restores
     * tempPrice. Example: tempPrice 100 and coupon money 20 give mPrice 80 and the label -￥20.0.
     * Clearing the coupon returns mPrice to 100, and the label shows the count, such as 3张.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                couponId = data.getIntExtra("coupon_id", 0)
                cachePosition = data.getIntExtra("cache_pos", -1)
                selectedMoney = data.getDoubleExtra("money", 0.0)
                val mHelper = mHelper
                mHelper?.let {
                    if (couponId == 0) mPrice = tempPrice else mPrice  =  mPrice - selectedMoney
                    it.setText(R.id.coupon_nums_tv, if (selectedMoney > 0) "-￥$selectedMoney" else couponCounts.toString() + "张")
                    setRealPrice()
                }
            }
        }
    }


    /**
     * A confirmed pick stores the points and their money, which is 0 when no points are chosen;
     * integralCovertMoney is then subtracted from mPrice. Example: mPrice 80 and 500 points worth
     * 5 give 75.
     */
    override fun selectIntegral(state: Boolean, money: Float, integral: Int) {
        if (state) {
            this.integral = integral
            integralCovertMoney = if (integral == 0) 0f else money
        }
        mPrice -=  integralCovertMoney

        setRealPrice()
    }

    private fun setRealPrice() {

        val temp = "TAG  mPrice -->>> 222  $mPrice"
        println(temp)


        // Negative totals are clamped to 0.0 before display; for example, a 20 coupon on a 15
        // price shows 0.
        if (mPrice < 0.0) mPrice = 0.0
        val mHelper = mHelper
        mHelper?.setText(
                R.id.choice_tv,
                if (integralCovertMoney == 0f) "去选择" else "-￥$integralCovertMoney")
        mHelper?.setText(
                R.id.price,
                "￥${roundDouble(mPrice)}")

        // Adds points money and coupon money; for example, points worth 5 and a 20 coupon give 25.
        val totalDiscountPrice = integralCovertMoney + selectedMoney
        mHelper?.setText(
                R.id.discount_price,
                if (totalDiscountPrice <= 0) "" else "(已优惠${roundDouble(totalDiscountPrice)}元)")//小于等于0，不显示
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleProtocol(innerPoster: InnerPoster) {
        // WeChat Pay results arrive as UI_WXPAYRESULT with err_code as a string. Only code 0
        // counts as paid, and live purchases also set live_buy_success before the success flow.
        when (innerPoster.protocolType()) {
            ProtocolType.UI_WXPAYRESULT -> {
                val code = innerPoster.params()["err_code"] as String?
                if (!TextUtils.isEmpty(code)) {
                    if (code?.toInt() == 0) { //微信支付成功
                        orderParam?.apply {
                            if (orderType == OrderType.ORDER_TYPE_LIVE_BUY.ordinal) {
                                AndroidKit.setPreference("live_buy_success", true)
                            }
                        }
                        handlePaySuccess()
                    }
                }
            }
            else -> {}
        }

    }

    /**
     * VIP group and VIP orders post PaySuccessEvent with 1 and 0 and open no page. The other
     * listed types build an H5 path that is appended to BASE_URL_H5_NO_SLASH and opened in
     * WebActivity. Any call past the null check stores pay_state true and closes the screen.
     */
    private fun handlePaySuccess() {
        if (orderParam == null) return
        var url = ""
        orderParam?.apply {
            when (orderType) {
                ORDER_TYPE_VIP_GROUP.ordinal -> EventBusUtil.post(PaySuccessEvent(1))
                ORDER_TYPE_VIP.ordinal -> {
                    println("TAG      handlePaySuccess -->>  url ---->>> ORDER_TYPE_VIP ")
                    EventBusUtil.post(PaySuccessEvent(0))
                }
                ORDER_TYPE_SEND_FRIEND.ordinal -> url = "/presentation?type=2"
                ORDER_TYPE_RESOURCE.ordinal -> url = "/paySuccess/$goodsId?type=class"
                ORDER_TYPE_GRANADA_SIGN.ordinal -> url = "/courseOrder/0?type=1"
                // The line-class path uses orderId from the OrderToModel reply; the join-group and
                // flash-sale paths use marketingId from setPayBaseInfo.
                ORDER_TYPE_LINE_CLASS.ordinal -> url = "/unPay/${this@PayActivity.orderId}?type=1"
                ORDER_TYPE_AFFILIATE.ordinal -> url = "/paySuccess/1"
                ORDER_TYPE_MARKETING_JOIN_GROUP.ordinal,ORDER_TYPE_MARKETING_FLASH_SALE.ordinal -> url = "/buyDetail/${this@PayActivity.marketingId}"
                ORDER_TYPE_MARKETING_SET_MEAL.ordinal -> url = "/buyDetail/$typeId"
            }
        }

        if (!TextUtils.isEmpty(url)) {
            WebActivity.open(this, Urls.BASE_URL_H5_NO_SLASH + url)
        }

        println("TAG      handlePaySuccess -->>  url ---->>> $url ");

        AndroidKit.setPreference("pay_state", true)
        finish()
    }


}
