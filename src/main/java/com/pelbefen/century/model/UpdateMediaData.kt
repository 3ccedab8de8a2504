package com.pelbefen.century.model

/**
 * Homework of paper paperId was submitted (0 when not known). Instances are equal only to
 * themselves.
 */
class UpdateMediaData(var paperId: Int = 0)
