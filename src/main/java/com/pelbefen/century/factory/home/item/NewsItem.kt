/*
 * Holds a news entry's image resource, title, content, count and a price that defaults to zero.
 */
package com.pelbefen.century.factory.home.item

data class NewsItem(val resId: Int = 0, val newTitle: String, val newContent: String, val counts: Int, val price: Double = 0.00)
