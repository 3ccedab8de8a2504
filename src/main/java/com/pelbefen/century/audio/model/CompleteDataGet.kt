/*
 * Empty class with no state or members, so instances compare only by identity.
 */
package com.pelbefen.century.audio.model

class CompleteDataGet {
}
