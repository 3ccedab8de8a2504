package com.pelbefen.century.model

/**
 * 直播间涉及到事件类
 *
 */
class LiveEvent(var action: Int = -1)
