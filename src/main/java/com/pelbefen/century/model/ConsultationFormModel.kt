package com.pelbefen.century.model

import com.pelbefen.century.net.Result

/*
* 在线咨询-获取首页的信息
* */
class ConsultationFormModel(
    val code: String,
    val companyName: String,
    val content: String,
    val createTime: String,
    val name: String,
    val phone: String,
    val sharePathUrl: String,
    val userType: String,
    val userNickName: String):Result()
