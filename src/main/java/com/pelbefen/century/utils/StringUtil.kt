package com.pelbefen.century.utils

import com.pelbefen.century.constant.Urls

/**
 * An empty link stays empty. A link containing "http" anywhere is kept, with every "/cust" changed
 * to "/mini". Anything else is appended to BASE_URL_H5.
 */
fun String.handleDynamicLink() :String {

    return StringBuffer().apply {

        //如果link为空，则直接返回
        if (this@handleDynamicLink.isEmpty()) {
            // This check must come before first(), which throws on an empty string.
            return@apply
        }

        //如果link包含http，合法link
        if (this@handleDynamicLink.contains("http")) {

            //如果link包含/cust单词，则将链接替换为/mini
            if (this@handleDynamicLink.contains("/cust")) {
                this.append(this@handleDynamicLink.replace("/cust", "/mini"))
            } else {
                //如果包含http并且没有/cust，则直接使用原始链接
                this.append(this@handleDynamicLink)
            }

        } else if (this@handleDynamicLink.first() == '/') {
            //如果link不包含http，但是开头是/，则去掉开头的/后拼接h5地址
            this.append(Urls.BASE_URL_H5)
            // Only the leading slash is dropped, so "/a/b" becomes BASE_URL_H5 + "a/b".
            this.append(this@handleDynamicLink.replaceFirst("/", ""))
        } else {
            this.append(Urls.BASE_URL_H5)
            this.append(this@handleDynamicLink)
        }
    }.toString()
}

object StringUtil {

    /**
     * True for null, "" and text of only blanks.
     */
    @JvmStatic
    fun isEmpty(str: String?): Boolean = str == null || str.trim().isEmpty()

    /**
     * True when the text is one or more digits, e.g. "123"; false for "", "1.5" or "-1".
     */
    @JvmStatic
    fun isNumeric(str: String?): Boolean = !str.isNullOrEmpty() && str.all { it in '0'..'9' }

    /**
     * A mainland mobile number: 11 digits starting with 1, e.g. "13800138000".
     */
    @JvmStatic
    fun isPhoneStr(str: String?): Boolean = str != null && Regex("^1\\d{10}$").matches(str)
}
