package com.pelbefen.century.model

/**
 * 购买过该课程的人
 */
class BoughtUser (var head_img_url: String, var nick_name: String)
