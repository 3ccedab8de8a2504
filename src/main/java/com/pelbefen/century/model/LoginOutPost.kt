/*
 * Empty class with no state, so its instances differ only by type and identity.
 */
package com.pelbefen.century.model

class LoginOutPost ()
