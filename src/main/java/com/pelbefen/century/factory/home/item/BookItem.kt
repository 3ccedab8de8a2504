/*
 * Holds a book entry's logo resource, name, description text and play count.
 */
package com.pelbefen.century.factory.home.item

data class BookItem(val booklogo: Int, val bookName: String, val bookContent: String, val playCounts: Int)
