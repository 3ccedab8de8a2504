package com.pelbefen.century.model

//视频开放课书籍或影音详情数据
class SoftPost(
        val url: String? = null,
        val cover: String? = null,
        val title: String? = null,
        val subtitle: String? = null,
        val titleName: String? = null
)
