package com.pelbefen.century.model

/**
 * description：事件总线消息体
 */
class OnBusEvent {
}
