/*
 * Pairs one non-null key string with one non-null value string.
 */
package com.pelbefen.century.model

data class  DictionaryMap(
        var key: String,
        var value: String
)
