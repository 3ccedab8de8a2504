/*
 * Pairs a logo resource id with a display name for one story entry.
 */
package com.pelbefen.century.factory.home.item

data class StoryItem(val logoId: Int, val name: String)
