package com.pelbefen.century.model

/**
 * app通知
 */
class CloseNotify
