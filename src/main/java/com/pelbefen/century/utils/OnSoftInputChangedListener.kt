/*
 * Callback contract that receives a height value whenever the soft input changes.
 */
package com.pelbefen.century.utils

interface OnSoftInputChangedListener {
    fun onSoftInputChanged(height: Int)
}
