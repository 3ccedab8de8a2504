/*
 * Carries whether playback is landscape, false unless given.
 */
package com.pelbefen.century.model

class PlayFullEvent(var isLand: Boolean = false) {

}
