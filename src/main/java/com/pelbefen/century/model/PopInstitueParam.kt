package com.pelbefen.century.model

/**
 * Asks the equity page to show the institute tip dialog of this type.
 */
class PopInstitueParam(val type: Int)
