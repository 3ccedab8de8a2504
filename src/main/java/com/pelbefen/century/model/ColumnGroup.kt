/*
 * Pairs a fixed position with a replaceable list of PageInfo entries.
 */
package com.pelbefen.century.model

data class ColumnGroup(
        val position: Int,
        var groupList: List<PageInfo>
        )
