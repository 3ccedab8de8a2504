/*
 * Wraps one read-only url string that is fixed when the object is constructed.
 */
package com.pelbefen.century.model

class LivePayReceive(val url: String)
