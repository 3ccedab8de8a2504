/*
 * Holds an image list, a QR code URL and a current URL, all nullable.
 */
package com.pelbefen.century.model

class MultiImageReceiver(var imgList: String? = null,
                         var qrCodeUrl: String? = null,
                         var currentUrl: String? = null) {

}
