/*
 * Top-level constant TAG_ALIAS_DEFAULT (0), reached from Java through LoginManagerKt.
 */
@file:JvmName("LoginManagerKt")

package com.pelbefen.century.helper

const val TAG_ALIAS_DEFAULT = 0
