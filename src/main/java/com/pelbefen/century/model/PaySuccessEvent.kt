package com.pelbefen.century.model

/**
 * The type code is fixed once, when the event is created.
 */
class PaySuccessEvent(
    val type:Int  //0 批量  自由  AI  公开
)
