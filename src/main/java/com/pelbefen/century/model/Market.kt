package com.pelbefen.century.model

/**
 * Flags are Int codes, not Boolean: buyStatus, couponStatus, enabled and memberStatus use 1 and 0,
 * and type uses 1 to 3. As a plain class, two instances compare by reference.
 */
class Market(
    val beginTime: String,//活动开始时间
    val button: String,//按钮文案
    val buyAmount: Int,//限购次数
    val buyStatus: Int,// 可购买状态 1可购买 0已购买
    val couponStatus: Int,//优惠券状态 活动绑定优惠券情况 1发放优惠券 0未发放
    val createBy: Int,//创建人
    val createByName: String,//创建人名
    val createTime: String,//创建时间
    val description: String,//活动描述
    val enabled: Int,//是否显示 1展示 0不展示
    val endTime: String,//活动结束时间
    val groupAmount: Int,//拼团人数
    val groupHour: Int,//拼团有效时长
    val id: Int,//营销活动id
    val limitAmount: Int,//剩余可购买次数
    val marketingDetailList: ArrayList<MarketDetail>,// 营销活动宝典信息
    val marketingStatus: Int,
    val memberCover: String,// 非会员专属会员价封面
    val memberPrice: Double,// 会员可参与价格
    val memberStatus: Int,//会员状态 1会员 0非会员
    val memberTimeType: Int,
    val memberTimeValue: Int,
    val name: String,//营销标题
    val originalTotalPrice: Double,//原价
    val packageImgUrl: String,//封面
    val shareContent: String,// 分享内容
    val shareImgUrl: String,// 分享封面
    val shareTitle: String,// 分享标题
    val totalPrice: Double,// 营销价格
    val type: Int,//营销活动类型(1组团 2秒杀 3专享)
    val updateTime: String,// 更新时间
    val grouppingAmount: Int

)
