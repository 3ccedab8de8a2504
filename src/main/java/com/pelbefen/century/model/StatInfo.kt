/*
 * Declares an empty class with no fields, parameters or methods.
 */
package com.pelbefen.century.model

class StatInfo
