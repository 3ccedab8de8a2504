package com.pelbefen.century.model

import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享平台数据模型
 */
data class SharePlatform(val name: String, val icon: Int, val sharePlatform: SHARE_MEDIA)
