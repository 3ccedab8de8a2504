/*
 * Builds Retrofit instances for any base URL, all sharing one OkHttpClient and one Gson converter.
 */
package com.pelbefen.century.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetWork {

    private val okHttpClient = OkHttpClient()

    private val gsonConverterFactory: GsonConverterFactory = GsonConverterFactory.create()

    private fun createBuilder(): Retrofit.Builder = Retrofit.Builder().client(okHttpClient).addConverterFactory(gsonConverterFactory)

    /**
     * A new Retrofit is built on each call; Retrofit rejects a base URL whose path does not end in
     * a slash.
     */
    fun getRetrofitInstance(url: String): Retrofit = createBuilder().baseUrl(url).build()
}
