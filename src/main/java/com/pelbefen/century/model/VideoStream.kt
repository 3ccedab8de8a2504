package com.pelbefen.century.model

/**
 * @desc:  视频的分辨率
 */
class VideoStream(val bitrate:Int,
                  val codec:String,
                  val fps:Int,
                  val height:Int,
                  val width:Int)
