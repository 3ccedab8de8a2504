/*
 * Turns a nullable string into a non-null one, substituting empty for null.
 */
package com.bratatia.base.util

/**
 * 字符串为null时返回空字符串
 */
fun stringOrEmpty(str: String?): String {
    return str ?: ""
}
