/*
 * Turns JSON text into objects through one shared Gson instance, by class or by a reflected Type
 * for generic targets.
 */
package com.pelbefen.century.utils

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonUtil {

    private val gson = Gson()

    /**
     * Gson returns null when json is null or empty.
     */
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    /**
     * For generic targets, e.g. a TypeToken<HashMap<String, String>>().type.
     */
    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)
}
