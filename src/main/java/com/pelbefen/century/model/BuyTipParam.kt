/*
 * Mutable price and media parameters, Serializable so Java serialization can write the whole
 * object.
 */
package com.pelbefen.century.model

import java.io.Serializable

class BuyTipParam(
    var price: Double,
    var memberPrice: Double,
    var mediaId: Int,
    var activityCenterId: Int,
    var productProgress: Int = 0,
    var graduationStatus: Int
    //0:未毕业 1:已毕业
) : Serializable
