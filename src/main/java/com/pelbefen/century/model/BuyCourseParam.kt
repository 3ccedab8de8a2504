package com.pelbefen.century.model

/**
 * 购买课程的参数
 */
class BuyCourseParam
