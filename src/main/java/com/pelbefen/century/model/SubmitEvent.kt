package com.pelbefen.century.model

//上传一堂课提交成功
class SubmitEvent
