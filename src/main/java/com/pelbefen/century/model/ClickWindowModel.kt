package com.pelbefen.century.model

import com.pelbefen.century.net.RetTypes

/*
* 弹窗是否点击过
* */
class ClickWindowModel(val data:Boolean=false): RetTypes.NormalResult()
