/*
 * Mutable, serializable holder for order request fields; every field has a default (type -1, the
 * rest zero), so callers can fill in only what they need.
 */
package com.pelbefen.century.model

import java.io.Serializable

class OrderParam(
        var goodsId:Int=0,
        var goodsType: Int=0, //商品类型,1——VIP组合；2——VIP分组；3——VIP拼团
        var price: Double=0.0,
        var type:  Int=-1,//订单类型,1-首冲 2-复冲 3-合作渠道 4-分享参与者，5-分享发起者，6-线下
        var num:Int=0,
        var msgFormId: Int=0,
        var totalAmount:Int=0,
        var channelId: Int=0,
        var typeId: Int=0, //-- 类型id，1:vip组合，2：vip分组，3：拼团，4：赠送好友，5：直接购买课程，6：直播获打赏资料，7：直播购买资料
        var orderType:Int=0//--type为3时，type_id: 1，2，3
):Serializable{

}
