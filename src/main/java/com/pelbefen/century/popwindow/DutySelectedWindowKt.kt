/*
 * Top-level mutable list of duty labels, passed to DutySelectedWindow's adapter.
 */
@file:JvmName("DutySelectedWindowKt")

package com.pelbefen.century.popwindow

val dutyList = mutableListOf<String>("董事长", "总经理", "副总经理", "总监", "其他")
