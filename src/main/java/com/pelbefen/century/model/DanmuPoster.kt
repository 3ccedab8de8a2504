/*
 * Holds one mutable selection flag, which is false until set.
 */
package com.pelbefen.century.model

class DanmuPoster(var selected: Boolean = false)
