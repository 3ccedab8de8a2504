package com.pelbefen.century.model

/**
 * 通知向H5插入token
 */

class InsertCookieEvent
