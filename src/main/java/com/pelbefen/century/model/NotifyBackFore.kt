package com.pelbefen.century.model

/**
 * description：接收app切换前后台消息体
 */
class NotifyBackFore {
}
