package com.pelbefen.century.model

/**
 * description：网络状态通知消息体
 */
class NetStateNotify {
}
