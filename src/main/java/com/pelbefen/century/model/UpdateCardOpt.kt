package com.pelbefen.century.model

//更新名片名称
class UpdateCardOpt
