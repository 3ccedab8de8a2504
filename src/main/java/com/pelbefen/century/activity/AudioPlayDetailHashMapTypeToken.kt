/*
 * Gson type token that keeps the HashMap<String, String> type for deserializing.
 */
package com.pelbefen.century.activity

import com.google.gson.reflect.TypeToken

internal class AudioPlayDetailHashMapTypeToken : TypeToken<HashMap<String, String>>()
