/*
 * Carries a single mutable type value, which defaults to 0 when omitted.
 */
package com.pelbefen.century.model

class FinishPage(
    var type: Int = 0

)
