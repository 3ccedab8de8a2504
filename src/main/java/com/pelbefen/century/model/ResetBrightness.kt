/*
 * Declares an empty class: no constructor parameters, properties or methods.
 */
package com.pelbefen.century.model

class ResetBrightness
