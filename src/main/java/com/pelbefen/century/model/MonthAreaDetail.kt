package com.pelbefen.century.model

/**
 * month and year are kept as separate Int fields, not one date.
 */
class MonthAreaDetail(
    val subtitle: String,//副标题
    val id: Int,
    val title: String,//	 标题
    val month: Int,//月份
    val year: Int,//年份
    val cover: String,//封面图
    val columnList: ArrayList<ColumnList>//		图书宝典栏目

)
