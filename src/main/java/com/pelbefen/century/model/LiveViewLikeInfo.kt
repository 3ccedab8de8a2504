/*
 * Extends Result with a like count kept as a String and an Int page-view count. liveDisplayWindow
 * is a var, so it can be replaced after construction.
 */
package com.pelbefen.century.model

import com.pelbefen.century.net.Result

class LiveViewLikeInfo(
    val likes: String,
    val pageView: Int,
    var liveDisplayWindow: PanicCourseInfo?
) : Result()
