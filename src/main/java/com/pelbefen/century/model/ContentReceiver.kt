/*
 * Holds an optional forward title, image and content, each null until set.
 */
package com.pelbefen.century.model

class ContentReceiver(
    var forwardTitle: String? = null,
    var forwardImage: String? = null,
    var forwardContent: String? = null
)
