/*
 * Holds one course offer as plain mutable fields, keeping the target's own price apart from a
 * separate joint-purchase price.
 */
package com.pelbefen.century.model

/**
 * Every parameter is required and has no default, so construction needs all sixteen values.
 */
class PanicCourseInfo(
    var channelId:Int,//": 0,  配送渠道
    var channelName:String,
    var createBy:Int,//": 0,
    var createByName:String,
    var createTime:String,//": "",
    var extensionPrice:Double,//": 0,   一起购买价格
    var id:Int,//": 0,
    var targetBgImage:String,
    var targetCover:String,//": "公开课看评价就买 (1).png",
    var targetId:Int,//": 0,   商品，课程id
    var targetName:String,//": "",
    var targetPrice:Double,//": 0,
    var type:Int,//": 0,
    var updateBy:Int,
    var updateByName:String,
    var updateTime:String
)
