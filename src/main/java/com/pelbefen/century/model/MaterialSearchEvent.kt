/*
 * Carries a list position plus optional search text for material searches.
 */
package com.pelbefen.century.model

class MaterialSearchEvent(val position: Int, val searchContent: String = "") {
}
