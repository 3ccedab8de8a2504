package com.pelbefen.century.model

/**
 * Both fields default to null, so callers must handle either one being absent.
 */
data class ImageReceiver(val image: String? = null, val codeUrl: String? = null)
