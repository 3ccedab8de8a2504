package com.pelbefen.century.model

import java.util.ArrayList

//为你推荐
data class RecommendCommonData(
    val pageNum: Int,
    val pageSize: Int,
    val sortName: String,
    val sortOrder: String,
    val eqParamMap: EqParamInfo,
    val likeParamMap: LikeParamInfo,
    val list: ArrayList<PageInfo>,
    val total: Int,
    val pages: Int
)
