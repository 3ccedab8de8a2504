package com.pelbefen.century.model

/**
 * As a data class, equality and copy cover all eleven fields, including userRightsStatus (1 or 0).
 */
data class MarketDetail(
    val id: Int,//营销活动内容id
    val marketingId: Int,// 营销活动id
    val price: Double,//	营销活动价格
    val resourceChapterCount: Int,//该分类下专题数量
    val resourceCover: String,//宝典封面
    val resourceId: Int,// 宝典id
    val resourcePrice: Double,//原价
    val resourceSubtitle: String,// 副标题
    val resourceTitle: String,// 标题
    val resourceViewCount: Int,//浏览量统计
    val userRightsStatus: Int//	用户权限状态 1获取到权限 0未获取到权限

)
