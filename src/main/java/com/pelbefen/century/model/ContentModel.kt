/*
 * Immutable holder for a single detail-content string.
 */
package com.pelbefen.century.model

class ContentModel(val detailContent: String) {

}
