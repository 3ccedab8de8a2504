/*
 * Mutable record of one question: its title, answer text, marks, type, owning paper id and list of
 * options.
 */
package com.pelbefen.century.model

class Question(var id:Int,var title:String,
               var answerText:String,var marks:Int,
               var type:Int,var deleted:Int,
               var createBy:Int,var createTime:String,
               var updateBy:Int,var updateTime:String,
               var paperId:Int,var optionList:ArrayList<OptionInfo>)
