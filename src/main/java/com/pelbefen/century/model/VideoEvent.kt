package com.pelbefen.century.model

//视频播放事件
class VideoEvent(var type: Int = -1, var chapterId: Int = -1, var exam: Int = -1)
