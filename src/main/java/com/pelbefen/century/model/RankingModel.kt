/*
 * Extends Result with one page of RankInfo entries; only pageNum and statInfoMap are reassignable.
 */
package com.pelbefen.century.model

import com.pelbefen.century.net.Result

class RankingModel(
    val list: ArrayList<RankInfo>,
    var statInfoMap: RankInfo? = null,
    var pageNum: Int,
    val pageSize: Int,
    val total: Int,
    val pages: Int,
    val sortOrder: String? = null
) : Result(){
}
