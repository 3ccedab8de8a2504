/*
 * Callback taking a list position and its MaterialInfo to share.
 */
package com.pelbefen.century.manager

import com.pelbefen.century.model.MaterialInfo

/**
 * 分享回调
 */
interface OnShareListener {
    fun share(position: Int, materialInfo: MaterialInfo)
}
