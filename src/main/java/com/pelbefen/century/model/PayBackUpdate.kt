package com.pelbefen.century.model

/**回调修改订单状态*/
class PayBackUpdate(
    /**订单来源,1-首冲 2-复充 3-赠送好友 4-直接购买课程 5-直播获打赏资料 6-直播购买资料 7-班内购买资料 8-格拉纳达报名，9-其他（线下），10-拼团，11-推广教学，12-拼团，限时购，商品*/
    val payType:Int)
