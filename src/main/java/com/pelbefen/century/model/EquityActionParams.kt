/*
 * Bundles an action type, two positions, images and page info; ints default to -1.
 */
package com.pelbefen.century.model

class EquityActionParams(
    var actionType: Int = -1,
    var parentPosition: Int = -1,
    var clickPosition: Int = -1,
    var images: List<String>? = null,
    var pageInfo: PageInfo? = null

)
