/*
 * A label record that implements Serializable, so instances can go through java.io serialization.
 */
package com.pelbefen.century.model

import java.io.Serializable

/**
 * Only id and name have no default; the other fields default to -1 or an empty string, and tagged
 * defaults to null, while the data class compares by value.
 */
data class LabelInfo(val cover: String = "", val createBy: Int = -1, val createByName: String = "", val createTime: String = "", val deleted: Int = -1,
                     val id: Int, val name: String, val sort: Int = -1, val updateBy: Int = -1, val updateByName: String = "", val updateTime: String = "",
                     val used: Int = -1, val type: Int = -1, val tagged: String? = null) : Serializable
