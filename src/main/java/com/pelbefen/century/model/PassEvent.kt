package com.pelbefen.century.model

/**
 * The duty picked in the duty list: its index and label (null when the list has none).
 */
class PassEvent(val position: Int, val name: String?)
