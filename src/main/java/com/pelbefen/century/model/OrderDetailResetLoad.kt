package com.pelbefen.century.model

/**
 * description：重新加载订单详情事件
 */
class OrderDetailResetLoad {
}
