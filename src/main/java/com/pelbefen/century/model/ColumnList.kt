/*
 * A column's id, title and tip with a mutable ArrayList of PageInfo.
 */
package com.pelbefen.century.model

import java.util.ArrayList

class ColumnList(
    val id: Int,
    val title: String,
    val tip: String,
    val resourceList: ArrayList<PageInfo>
)
