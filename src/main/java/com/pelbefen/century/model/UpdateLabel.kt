package com.pelbefen.century.model

//更新我的便签
class UpdateLabel
