/*
 * Declares an empty class with no properties or behavior.
 */
package com.pelbefen.century.model

class VideoPost {
}
