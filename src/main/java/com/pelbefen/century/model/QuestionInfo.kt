/*
 * Immutable record of one question entry under a category, with its content, sort order, enable
 * flag and audit fields.
 */
package com.pelbefen.century.model

/**
 * Data-class equality compares every field, the audit fields included.
 */
data class QuestionInfo(val categoryId: Int, val categoryName: String,
                        val categoryType: Int, val content: String,
                        val createBy: Int, val createByName: String,
                        val createTime: String, val deleted: Int,
                        val id: Int, val isEnable: Int, val sort: Int,
                        val textId: Int, val title: String,
                        val updateBy: Int, val updateTime: String)
