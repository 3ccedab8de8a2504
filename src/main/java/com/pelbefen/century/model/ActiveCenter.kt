package com.pelbefen.century.model

import java.util.ArrayList

class ActiveCenter(
    val id: Int, //活动id  ---报名参数
    val resourceId: Int, //相关资源id
    val type: Int, //类型,1-课程,2-问卷调研
    val name: String, //活动名称
    val enrollEndTime: String, //报名结束时间
    val enrollMemo: String, //活动报名须知
    val extendField: String, //扩展字段,问卷调研时为1-单选,2-多选,3-组合,看需求扩充
    val mainImgUrl: String, //产品列表页地址
    val shareImgUrl: String, //分享图地址
    val price: Double, //原价,有值
    val discountPrice: Double, //特价
    val placePrice: Double, //占位费(没有占位设为0)
    val limitAmount: Int, //限制人数(0为不限制)
    val enrollAmount: Int, //已报名人数
    val appointStatus: Int, //最新一条预约状态 -1-未预约; 0-候补中; 1-待支付；2-已付费
    val payStatus: Int, //支付状态  -1,-未支付,已取消,1-已支付,2-已关闭,3-退款中
    val couponStatus: Int, //优惠券状态 默认0,1-已领取
    val enabled: Int, //状态, 0-关闭,1-开启
    val sort: Int, //排序
    val description: String, //描述
    val createBy: Int, //创建人
    val createTime: String, //创建时间
    val updateTime: String, //更新时间
    val createByName: String, //创建人名
    val fileList: ArrayList<FileContent>, //相关文件列表
    val productBindList: ArrayList<ProductBind> //相关产品绑定链接,目前显示只显示第一条

)
