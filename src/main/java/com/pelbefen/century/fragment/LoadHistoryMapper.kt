/*
 * Reads the whole response body as a string, logs it and parses it as a JSONArray; non-array text
 * makes the JSONArray constructor throw.
 */
package com.pelbefen.century.fragment

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import org.json.JSONArray

internal object LoadHistoryMapper : Function<ResponseBody,JSONArray>{
    override fun apply(responseBody: ResponseBody): JSONArray {
        val response = responseBody.string()
        println("TAG   LiveDiscussionDialog  loadHistory --->  response = ${response}")

        return JSONArray(response)
    }
}
