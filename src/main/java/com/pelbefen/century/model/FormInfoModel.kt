package com.pelbefen.century.model

import com.pelbefen.century.net.Result
import java.io.Serializable

/**
 * 报名表信息
 */
class FormInfoModel(
    val userHeadImgUrl: String? = null,  //用户头像
    val companyName: String? = null,   //企业名称
    val createTime: String? = null,
    val duty: String? = null,  //职位
    val id: Int,   //id
    val content: String? = null, //报名表内容
    val name: String? = null,  //用户名称
    val phone: String? = null,
    val userId: Int,  //用户Id
    val sharePathUrl: String? = null,  //分享的图片地址
    val developUserName: String? = null,
    val sharePath: String? = null,  //分享的图片
    val type: Int = -1
) : Result(), Serializable
