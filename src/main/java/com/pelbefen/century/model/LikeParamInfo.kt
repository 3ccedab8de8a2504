/*
 * An empty class with no members, so instances carry no state.
 */
package com.pelbefen.century.model

class LikeParamInfo
