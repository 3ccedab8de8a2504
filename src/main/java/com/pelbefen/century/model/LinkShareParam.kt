/*
 * Share-link settings whose text fields default to empty strings rather than null, while type
 * defaults to -1.
 */
package com.pelbefen.century.model

class LinkShareParam(
    /**标题*/
    var title: String? = "",
    /**副标题*/
    var subTitle: String? = "",
    /**链接*/
    var shareUrl: String? = "",
    /**分享图片*/
    var shareImage: String? = "",
    var type: Int = -1
)
