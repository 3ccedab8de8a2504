package com.pelbefen.century.model

import java.util.ArrayList

/**
 * One flat record shared by many kinds of items (columns, comments, orders, coupons, activities),
 * so a given instance may fill only the fields its kind uses. Only isSelected and the fields after
 * it have defaults, so every other field must be passed when this class is constructed from
 * Kotlin. Fields typed Int or Double cannot be null. Because this is a data class, equals,
 * hashCode and toString cover every constructor property, including the mutable isLike, likeCount,
 * isSelected and isCollect. Changing one of those changes equality and the hash, so an instance
 * should not be changed while it is a key in a HashMap or an element of a HashSet. copy() is
 * shallow: themeDetailList, fileList, childComment, activityCenter and liveChannel stay shared
 * between the copy and the source, so changes to those lists show in both.
 */
data class PageInfo(
    val id: Int,
    val columnFirId: Int,//一级栏目id
    val columnSecId: Int?,//二级栏目id(可选项)
    val title: String,//栏目标题
    val subtitle: String,//栏目副标题
    val cover: String,//封面
    val videoUrl: String?,//音/视频地址
    val text: String,//栏目内容
    val content: String,//内容(富文本)
    val rightsType: Int,
    val price: Double,//价格
    val productInfoId: Int,
    val chapterCount: Int,
    val columnFirCode: String?,
    val label: String?,//标签
    val updateTime: String?,//更新时间
    val teacherName: String?,//发布人
    val teacherPhoto: String?,
    val likeUserNames: String?,
    val isRights: Int,
    var isLike: Int,
    val forwardCount: Int,//转发
    var commentCount: Int,//评论数
    val viewCount: Int,
    val collectCount: Int,
    var likeCount: Int,//点赞数量
    val giveCount: Int,//赠送数量
    val code: String,
    val createBy: Int,
    val deleted: Int,
    val isAdmin: Int,
    val isEnable: Int,
    val name: String,
    val parentId: Int,
    val sort: Int,
    val type: Int,
    val updateBy: Int,
    val channelId: String?,//直播频道
    val channelPasswd: String?,
    val contResourceName: String?,
    val contResourceRightsType: String?,
    val coverImg: String?,
    val enabled: Int,
    val endTime: String?,//报名结束时间
    val enrollNum: Int,//报名数量
    val enrolled: Int,//是否已报名
    val homePageShowed: Int,
    val pageView: Int,
    val playPackVideoUploaded: Int,
    val playPacked: Int,
    val publisher: String?,//发布人
    val publisherId: Int,//发布人id
    val scene: String,
    val splashImg: String,
    val startTime: String,//报名开始时间
    val watchStatus: String,
    val isPush: Int,//是否推送
    val isRead: Int,//是否已读
    val nickName: String?,//留言人
    val readTime: String?,
    val receiveComment: Int,
    val receiveLike: Int,
    val remark: String?,//系统消息内容
    val targetHeadImgUrl: String?,//目标头像
    val targetId: Int,//目标id
    val targetNickName: String,//目标姓名
    val userId: Int,//留言人id
    val chapterName: String?,//章节标题
    val headImgUrl: String?,//头像
    val realName: String?,//真实名称
    val resource: String,//资源类型名称
    val resourceColFirId: Int,
    val resourceColFirName: String?,
    val resourceColFirType: Int,
    val resourceColSecId: Int,
    val resourceColSecName: String?,
    val resourceCover: String?,
    val resourceId: Int,
    val resourceIsRights: Int,
    val resourcePrice: Double,
    val resourceRightsType: Int,
    val resourceSubtitle: String?,
    val resourceTitle: String,
    val resourceType: Int,
    val resourceViewCount: Int,
    val comment: String?,
    val selected: Int,
    val childComment: ChildComment,
    val columnFirType: Int,
    val expiryEndTime: String,//到期时间
    val goodsCover: String,//商品封面
    val goodsId: Int,
    val goodsName: String,//商品名称
    val goodsSubtitle: String,//商品副标题
    val goodsType: Int,//商品类型
    val goodsViewCount: Int,
    val num: Int,
    val outTradeNo: String,//订单
    val payStatus: Int,//支付状态
    val payTime: String,
    val useNum: Int,//使用数量
    val bannerUrl: String,
    val createByName: String,//发布人
    val createTime: String,
    val redirectColumnFirCode: String?,
    val redirect: Int,
    val redirectColumnFirId: Int,
    val redirectColumnFirName: String,
    val redirectColumnSecId: Int,
    val redirectColumnSecName: String,
    val redirectResId: Int,
    val redirectResTitle: String,
    val redirectUrl: String,//链接
    val typeId: Int,
    val typeName: String,
    val updateByName: String,//更新人
    val columnName: String,
    val columnId: Int,
    val coverUrl: String,
    val description: String,
    val detailAmount: Int,
    val themeDetailList: ArrayList<ThemeDetailInfo>,
    val category: String,
    val forwards: Int,//转发
    val views: Int,
    val productInfoAppointStatus: Int,
    val duration: String,
    val appoints: Int,
    val themeId: Int,
    val memberPrice: Double,
    val publisherPhoto: String,
    val coverVertical: String,
    val resourceCoverVertical: String,
    val applyble: Int,
    val note: String,
    val enrollEndTime: String,//报名结束时间
    val enrollMemo: String,
    val extendField: String,
    val discountPrice: Double,
    val placePrice: Double,
    val limitAmount: Int,
    val enrollAmount: Int,
    val appointStatus: Int,
    val couponStatus: Int,
    val fileList: ArrayList<FileInfo>,
    val labelNames: String,
    val contResourceSubname: String,
    val shareImage: String,
    val activityCenter: ActiveCenter,
    val liveChannel: LiveChannel,
    val cardStatus: Int,
    val couponDescription: String,
    val couponId: Int,
    val couponName: String,
    val couponType: Int,
    val couponTypeId: Int,
    val couponTypeName: String,
    val couponTypeParentId: Int,
    val enabledStatus: Int,
    val expireTime: String,
    val giveReceiveNickName: String,
    val giveReceivePhone: String,
    val giveStatus: Int,
    val limitMoney: Double,
    val limitType: Int,
    val money: Double,
    val receiveTime: String,
    val receiveType: Int,
    val useStatus: Int,
    val usedTime: String,
    val validityBegin: String,
    val validityDay: Int,
    val validityEnd: String,
    val validityType: Int,
    var isSelected: Boolean = false,
    val onlineAdvertisingVO: OnlineAdvertisingVO? = null,//插播广告
    val defaultAmount: Int = 0,//学习人数
    val activityCenterId: Int? = null,
    @set:JvmName("setIsCollect")
    var isCollect: Int = 0,//是否收藏 1:是
    val recommendImage: String? = null,//推荐图
    val detail: String? = null,//字典内容(json)
    val shareImg: String? = null,//分享图
    val described: String? = null,//描述
    val coverHorizontal: String? = null,
    val enableTime: String? = null,
    var likeNum: Int = 0,
    val answerName: String? = null,
    val answerHeadImg: String? = null,
    val answerImg: String? = null,
    val marketingType: Int? = null
) {
    fun setCollect(collect: Int) {
        isCollect = collect
    }
}
