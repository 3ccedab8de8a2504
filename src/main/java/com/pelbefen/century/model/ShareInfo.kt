package com.pelbefen.century.model

import java.io.Serializable

/**
 * 分享对象
 */
class ShareInfo(
    /**
     * 分享标题
     */
    var title: String? = "",
    /**
     * 分享描述
     */
    var subTitle: String? = "",
    /**
     * 分享缩略图
     */
    var cover: String? = "",
    /**
     * 点击可阅读
     * 课程名称_2
     */
    var childChapterTitle: String? = "",
    /**
     * 新课子标题id
     */
    var childChapterId: Int? = -1,
    /**
     * 资源id
     */
    var resourceId: Int? = -1,
    /**
     * 栏目id
     */
    var parentId: Int? = -1,
    /**
     * 左边显示的剩余的天数
     */
    var leftNum: Int? = 0,

    /**
     * 课程id
     */
    var columnFirId: Int = -1,

    /**
     * 1：净化后的分享
     * 2：直播间的分享
     */
    var shareWay: Int = 0,
    /**
     * 直播间分享的背景
     */
    var resBackgroundImage: String = "",
    /**
     * h5 url
     */
    var h5ResUrl: String = "",

    /**
     * 分享二维码
     */
    var qrCodeUrl: String = "",
    var liveImageType:Int=0

) : Serializable
