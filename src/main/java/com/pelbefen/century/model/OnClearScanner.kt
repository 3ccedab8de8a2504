package com.pelbefen.century.model

/**
 * description：清除扫描内容事件
 */
class OnClearScanner {
}
