/*
 * Immutable contact-person record for a customer; as a data class it gets value equality and
 * copy().
 */
package com.pelbefen.century.model

data class CrmContactPersonInfo(
    val alias: String,
    val customerName: String,
    val duty: String,
    val gender: Int,
    val id: Int,
    val idCard: String,
    val name: String,
    val phone: String,
    val relation: String
)
