/*
 * Reads the history response body as a string, prints it to standard output and parses it as a
 * JSONArray, which throws if the text is not a JSON array.
 */
package com.pelbefen.century.dialog

import io.reactivex.functions.Function

import okhttp3.ResponseBody

import org.json.JSONArray

internal object LoadHistoryMapper : Function<ResponseBody, JSONArray?> {
    @Throws(Exception::class)
    override fun apply(responseBody: ResponseBody): JSONArray {
        val response = responseBody.string()
        System.out.println("TAG   LiveDiscussionDialog  loadHistory --->  response = $response")
        return JSONArray(response)
    }
}
