/*
 * Holds one optional relation string, set through the constructor or the property.
 */
package com.pelbefen.century.model

class CrmContactDetail() {
    var relation: String? = null
    constructor(relation: String?) : this() {
        this.relation = relation
    }
}
