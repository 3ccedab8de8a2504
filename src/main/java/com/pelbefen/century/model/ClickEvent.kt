package com.pelbefen.century.model

/**
 * 学院、课程编号点击
 */
class ClickEvent(var targetId:Int = -1)
