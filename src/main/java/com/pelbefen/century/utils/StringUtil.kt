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
