package com.pelbefen.century.model

import android.graphics.drawable.Drawable

//主题色
class ThemeInfo(val icon: Drawable?, val title: String)
