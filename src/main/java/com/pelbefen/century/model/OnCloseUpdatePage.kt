package com.pelbefen.century.model

/**
 * description：关闭更新页面事件
 */
class OnCloseUpdatePage {
}
