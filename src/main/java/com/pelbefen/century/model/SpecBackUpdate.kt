package com.pelbefen.century.model

/**
 * 背景图更换后发送的通过
 */
class SpecBackUpdate
