package com.pelbefen.century.model

/**
 * A page jump asked for by an H5 page ("dumpSpecialPage"); parsed from its JSON, e.g. {"type":3}.
 */
class TypeParam(val type: Int = 0)
