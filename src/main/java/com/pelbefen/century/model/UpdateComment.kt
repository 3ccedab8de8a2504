/*
 * Holds no data; distinct instances never compare equal, because equality is identity.
 */
package com.pelbefen.century.model

class UpdateComment {
}
