/*
 * Immutable holder for a bitrate, a codec string and a sampling rate.
 */
package com.pelbefen.century.model

class AudioStream(val bitrate: Int, val codec: String, val samplingRate: Int) {

}
