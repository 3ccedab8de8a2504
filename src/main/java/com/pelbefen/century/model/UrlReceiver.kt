package com.pelbefen.century.model

//自定义监听，用于传递Activity上下文
class UrlReceiver(val url: String? = null, var activityContext: Boolean = true)
