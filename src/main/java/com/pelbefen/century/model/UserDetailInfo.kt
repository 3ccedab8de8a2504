package com.pelbefen.century.model

/**
 * @Description: 用户详情类
 */
data class UserDetailInfo(val id: Int,
                          val userId: Int,
                          val email: String,
                          /**
                           * 是否是机构用户 0否 1是
                           */
                          val instituteStatus: Int,
                          /**
                           * 机构预览进度，开始预览才可以完成 0没有开始预览 1完成预览
                           */
                          val institutePreviewProgress: Int,
                          var appFirstLoginStatus: Int = 1,
                          /**
                           * 春秋会员状态，0 非会员 VIP会员
                           */
                          var memberStatus: Int,
                          /**
                           * 春秋会员到期时间
                           */
                          var memberExpiryEndTime: String,
                          /**
                           * 商学院会员状态，0 非会员 VIP会员
                           */
                          var memberSlhStatus: Int,
                          /**
                           * 商学院会员到期时间
                           */
                          var memberSlhExpiryEndTime: String,
                          /**
                           * 服务商分享权限，0： 没有权限 1:授权
                           */
                          var businessShareStatus: Int,
                          /**
                           * 赏金
                           */
                          var paidMoney: Double,
                          /**
                           * 赏金（记录）
                           */
                          var paidLogAmount: Double,
                          /**
                           * 是否领取九本书（春秋），0 未领取 1 领取
                           */
                          var receiveNinebookStatus: Int)
