/*
 * Pairs a chapter id with a clickPass flag that defaults to true.
 */
package com.pelbefen.century.model

class EventID(
    var chapterId: Int,
    var clickPass: Boolean = true
)
