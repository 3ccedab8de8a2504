/*
 * Empty class with no fields or methods, so each instance carries no data.
 */
package com.pelbefen.century.model

class LogInfo()
