package com.pelbefen.century.model

//Activity 导航弹出未开启
class TitleMenuOpen(var open: Boolean = true)
