/*
 * Describes a home function entry with name, icon defaulting to -1, label id and optional label
 * URL.
 */
package com.pelbefen.century.factory.home.item

data class FunctionItem(var name: String,
                        var icon: Int = -1,
                        var labelId: Int,
                        var labelUrl: String = ""
)
