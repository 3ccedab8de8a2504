package com.pelbefen.century.model

import android.graphics.drawable.Drawable

/**
 * 专属节日特效对象
 */
class SpecialInfo(var status: Int, var name: String, var drawable: Drawable?)
