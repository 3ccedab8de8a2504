package com.pelbefen.century.model

/**
 * 小程序通知
 */
class AppletEvent
