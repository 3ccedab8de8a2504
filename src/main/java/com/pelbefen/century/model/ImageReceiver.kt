package com.pelbefen.century.model

/**
 * All fields default to null, so callers must handle any one being absent. currentUrl is the page
 * that sent the image.
 */
data class ImageReceiver(val image: String? = null, val codeUrl: String? = null, val currentUrl: String? = null)
