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
    var resBackgroundImage: String? = "",
    /**
     * h5 url
     */
    var h5ResUrl: String? = "",

    /**
     * 分享二维码
     */
    var qrCodeUrl: String? = "",
    var liveImageType:Int=0,
    /**
     * true: 分享站点(H5)页面
     */
    var site: Boolean = false,
    /**
     * 素材转发的文案、标题、图片、类型
     */
    var forwardContent: String? = null,
    var forwardTitle: String? = null,
    var forwardImage: String? = null,
    var forwardType: Int? = null,
    var activityCenterId: Int? = null,
    /**
     * 素材的落地页
     */
    var pathUrl: String? = null,
    /**
     * 朋友圈分享的标题、描述
     */
    var circleTitle: String? = null,
    var circleSubTitle: String? = null,
    /**
     * 课程名称
     */
    var mainTitle: String? = null,
    var shareImage: String? = null,
    var resourceType: Int? = null,
    var advertisingImage: String? = null,
    var forwardColour: String? = null,
    var forwardUrl: String? = null,
    var dataType: Int = -1,
    var qrCodeType: Int? = null,
    var resourceImages: String? = null,
    var image: String? = null,
    var url: String? = null,
    var resourceColumnFirId: Int = -1,
    var id: Int? = null,
    var subtitle: String? = null,
    var domain: String? = null,
    /**
     * 截图分享
     */
    var isCapture: Boolean = false,
    var sharePageTitle: String? = null,
    var keyWords: String? = null,
    /**
     * 打卡海报: 分享文案、海报文案、颜色、累计数、跳转路径
     */
    var shareTitle: String? = null,
    var shareContent: String? = null,
    var contentId: Int? = null,
    var pathType: Int? = null,
    var posterTitle: String? = null,
    var posterContent: String? = null,
    var colour: String? = null,
    var totalCount: Int? = null,
    var pathName: String? = null

) : Serializable
