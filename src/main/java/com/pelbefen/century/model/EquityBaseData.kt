/*
 * Combines paging and sort settings, filter maps, a PageInfo list and totals.
 */
package com.pelbefen.century.model

import java.util.ArrayList

/**
 * contentType is the only parameter without a default, so every caller must pass it.
 */
class EquityBaseData(
        var pageNum: Int = 0,
        var pageSize: Int = 0,
        var sortName: String? = null,
        var sortOrder: String? = null,
        var eqParamMap: EqParamInfo? = null,
        var likeParamMap: LikeParamInfo? = null,
        var list: ArrayList<PageInfo>? = null,
        var instituteStatus: Int = 0,
        var total: Int = 0,
        var pages: Int = 0,
        var totalMoney: Double? = null,
        var contentType: Int
)
