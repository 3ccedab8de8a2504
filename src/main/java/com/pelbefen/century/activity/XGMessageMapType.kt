/*
 * Gson TypeToken that keeps the HashMap<String, String> type arguments through erasure for
 * deserialisation.
 */
package com.pelbefen.century.activity

import com.google.gson.reflect.TypeToken

internal class XGMessageMapType : TypeToken<HashMap<String, String>>()
