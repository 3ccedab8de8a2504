/*
 * Declares an empty class with no fields, members or behaviour.
 */
package com.pelbefen.century.model

class DataInfo
