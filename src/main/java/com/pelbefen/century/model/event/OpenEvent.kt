/*
 * Carries an optional string payload, empty by default and also nullable.
 */
package com.pelbefen.century.model.event

class OpenEvent(var data: String? = "")
