/*
 * Maps a known page title to a pair of share title and subtitle; any other title, null included,
 * gets one fixed fallback pair.
 */
package com.pelbefen.century.utils

import kotlin.Pair

object ShareUtils {


    fun parseTitle(title : String?) : Pair<String,String>{

        // Matching is exact string equality; one case returns a first element that differs from
        // its input title.
        return when(title){

            "关于华一世纪"->{ Pair("关于华一世纪","企业全生命周期股权激励整体解决方案专业服务机构")}

            "联系华一世纪"->{ Pair("联系华一世纪","弘扬华夏文明，启迪商业智慧\n赋能企业成长，促进社会和谐") }

            "学习股权激励，就找华一世纪"->{ Pair("学习股权激励，就找华一世纪","股权激励课程介绍") }

            "华一世纪师资团队"->{ Pair("华一世纪师资团队","一流导师团队，获得学员认可") }

            "华一世纪 知呀"->{ Pair("华一世纪 知呀","每年在线学习52堂企业增长课") }

            "常青商学"->{ Pair("常青商学","企业全生命周期一站式赋能系统") }

            "华一世纪咨询服务"->{ Pair("华一世纪咨询服务","企业定制高端咨询") }

            "石榴会"->{ Pair("华一世纪石榴会","企业家深度链接的社交平台") }

            else ->{ Pair("华一世纪官网","学习股权激励 就找华一世纪") }
        }
    }
}
