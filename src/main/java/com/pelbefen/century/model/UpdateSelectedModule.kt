/*
 * Carries one selected position; as a plain class, equality is by identity.
 */
package com.pelbefen.century.model

class UpdateSelectedModule(val position:Int) {
}
