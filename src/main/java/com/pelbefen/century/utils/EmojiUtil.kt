/*
 * Masks a string for display by keeping at most its first and last visible unit, each either an
 * emoji or one character, with asterisks between them. hideSensitiveChar first asks the emoji-java
 * library whether the text holds any emoji. If it does, the result depends on whether the text
 * starts and ends with an emoji and on how many non-emoji chars remain. Otherwise plain characters
 * are masked by length alone.
 */
package com.pelbefen.century.utils

import com.vdurmont.emoji.EmojiManager
import com.vdurmont.emoji.EmojiParser

object EmojiUtil {

    /**
     * 隐藏输入内容，部分表情显示
     * @param content String
     * @return String
     */
    @JvmStatic
    fun hideSensitiveChar(content: String): String {
        val stringBuilder = StringBuilder()
        println("TAG       MineFragment -->> content::  $content ")
        if (EmojiManager.containsEmoji(content)) {
            val emojiAll = EmojiParser.extractEmojis(content)
            // Lengths are counted in UTF-16 chars, so an emoji such as 😀 adds 2, and noEmojiLen
            // below is in the same unit.
            var emojiLenCount = 0
            // 所有表情的长度
            for (emojiStr in emojiAll) {
                emojiLenCount += emojiStr.length
            }
            val emojiAllFirst = emojiAll[0]// 获取第一个表情
            val emojiAllLast = emojiAll[emojiAll.size - 1]// 获取最后一个表情
            val emojiIndex = content.indexOf(emojiAllFirst)// 第一个表情的下标
            val lastEmojiIndex = content.lastIndexOf(emojiAllLast)// 最后一个表情的下标
            val lastIsEmoji = (lastEmojiIndex + emojiAllLast.length == content.length)// 如果最后一个表情索引+长度==内容总长度则表示最后一个是表情
            val firstIsEmoji = (emojiIndex == 0)// 如果第一个的表情下标是0，则则表示头部是表情
            val firstAndLastEmojiSameIndex = (emojiIndex == lastEmojiIndex)// 表情下标一样，则说明只有一个表情
            val noEmojiLen = content.length - emojiLenCount// 非表情的长度
            // Example: content "😀" gives one emoji and noEmojiLen 0, so it is returned as is.
            if (emojiAll.size == 1 && noEmojiLen == 0) {
                stringBuilder.append(emojiAllFirst)// 一个表情
            } else if (firstIsEmoji && lastIsEmoji && (firstAndLastEmojiSameIndex == false)) {// 如果第一个和最后一个都是表情，则以两个表情拼接为该形式--->>>最长到两个表情
                if (emojiAll.size == 2) {
                    // 表情个数==2，并且非表情长度==0.拼接一个表情即可，否则*补齐后面的不够
                    if (noEmojiLen == 0) {
                        stringBuilder.append(emojiAllFirst)
                    } else {
                        stringBuilder.append(emojiAllFirst)
                        stringBuilder.append("**")
                        stringBuilder.append(emojiAllLast)
                    }
                } else {
                    stringBuilder.append(emojiAllFirst)
                    stringBuilder.append("**")
                    stringBuilder.append(emojiAllLast)
                }
            } else if (firstIsEmoji && !lastIsEmoji) {// 如果开头是表情，结尾不是表情 --->>>保留第一个表情，中间*补齐，最后保留最后一个字符
                // Example: "😀a" keeps only "😀", while "😀ab" becomes "😀**b".
                if (noEmojiLen == 1) {
                    stringBuilder.append(emojiAllFirst)
                } else {
                    stringBuilder.append(emojiAllFirst)
                    stringBuilder.append("**")
                    stringBuilder.append(content.substring(content.length - 1))// 最后一个字符
                }
            } else if (!firstIsEmoji && lastIsEmoji) {// 如果开头不是表情，结尾是表情 --->>>保留首个字符，后面*拼接表情
                // Example: "a😀" keeps only "a", while "ab😀" becomes "a**😀".
                if (noEmojiLen == 1) {
                    stringBuilder.append(content.substring(0, 1))// 第一个字符
                } else {
                    stringBuilder.append(content.substring(0, 1))
                    stringBuilder.append("**")
                    stringBuilder.append(emojiAllLast)
                }
            } else {// 如果开头和结尾都不是表情或者混合 --->>>保留首字符和最后字符，中间*补齐
                // Also reached when emoji sit only inside the text, so "a😀b" becomes "a**b" and
                // the inner emoji is dropped.
                stringBuilder.append(content.substring(0, 1))// 第一个字符
                stringBuilder.append("**") // 中间**
                stringBuilder.append(content.substring(content.length - 1))// 最后一个字符
            }
        } else {
            // Without emoji: "" and "a" stay as they are, "ab" becomes "a*", and "abc" becomes "a**c".
            if ((content.length <= 1) || (content.length == 2)) {
                if (content.length == 2) {
                    stringBuilder.append(content.substring(0, content.length - 1))// 第一个字符
                    stringBuilder.append("*")// 中间
                } else {
                    stringBuilder.append(content)
                }
            } else {
                stringBuilder.append(content.substring(0, 1))// 第一个字符
                stringBuilder.append("**") // 中间
                stringBuilder.append(content.substring(content.length - 1))// 最后一个字符
                println("TAG       MineFragment -->> stringBuilder111::  $stringBuilder ")
            }
        }
        println("TAG       MineFragment -->> stringBuilder::  $stringBuilder ")
        // Every path appends something except an empty input without emoji, which returns "".
        return stringBuilder.toString()
    }
}
