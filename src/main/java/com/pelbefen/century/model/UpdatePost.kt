/*
 * Has no state, so an instance carries only its own type and identity.
 */
package com.pelbefen.century.model

class UpdatePost {
}
