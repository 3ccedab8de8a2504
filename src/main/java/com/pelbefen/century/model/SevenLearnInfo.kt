/*
 * Holds a mutable pair of a date string and an integer time.
 */
package com.pelbefen.century.model

data class SevenLearnInfo(var date: String, var time: Int)
