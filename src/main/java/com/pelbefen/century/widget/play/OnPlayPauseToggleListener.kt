/*
 * One argument-free callback, onToggled, so listeners learn a toggle happened but not the
 * resulting state.
 */
package com.pelbefen.century.widget.play

interface OnPlayPauseToggleListener{
    fun onToggled()
}
