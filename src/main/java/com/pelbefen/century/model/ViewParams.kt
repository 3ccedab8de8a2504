/*
 * Mutable holder for view state; -1 marks an unset click position or compose type.
 */
package com.pelbefen.century.model

class ViewParams(var showContainer: Boolean = false,
                 var clickPosition: Int = -1,
                 var images: List<String>? = null,
                //文章装修处的文本整理类型
                 var composeType: Int = -1)
