/*
 * Declares an empty class that has no members or behavior.
 */
package com.pelbefen.century.manager

class CategoriesManager
