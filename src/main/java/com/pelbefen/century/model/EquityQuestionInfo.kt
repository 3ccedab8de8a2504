/*
 * Holds one question or answer record as plain mutable properties with no behaviour of its own.
 * Every text field is nullable and defaults to null, while each Int field except activityCenterId
 * has no default.
 */
package com.pelbefen.century.model

/**
 * A caller must pass every Int field except activityCenterId, which falls back to 0. Flags such as
 * isLike and isEnable are kept as Int values.
 */
class EquityQuestionInfo(
    var answerContent: String? = null,
    var answerHeadImg: String? = null,
    var answerName: String? = null,
    var answerTextId: Int,
    var answerTitle: String? = null,
    var categoryId: Int,
    var categoryName: String? = null,
    var categoryType: Int,
    var columnFirId: Int,
    var content: String? = null,
    var createBy: Int,
    var createByName: String? = null,
    var createTime: String? = null,
    var deleted: Int,
    var enableTime: String? = null,
    var id: Int,
    var isAnswer: Int,
    var isEnable: Int,
    var isLike: Int,
    var likeNum: Int,
    var readNumber: Int,
    var commentCount: Int,
    var resourceId: Int,
    var resourceTitle: String? = null,
    var shareImg: String? = null,
    var shareNumber: Int,
    var sort: Int,
    var textId: Int,
    var title: String? = null,
    var type: Int,
    var updateBy: Int,
    var updateTime: String? = null,
    var userId: Int,
    var userNickName: String? = null,
    var described: String? = null,
    var answerImg: String? = null,
    var activityCenterId:Int=0
)
