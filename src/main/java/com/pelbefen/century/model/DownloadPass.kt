/*
 * Wraps a single isLocal flag that is false unless set.
 */
package com.pelbefen.century.model

class DownloadPass(var isLocal: Boolean = false)
