/*
 * Wraps a single read-only integer position in an object that cannot change.
 */
package com.pelbefen.century.model

class LocationMainPosition(val position: Int)
