/*
 * Holds no fields; separate instances never compare equal, since equality is identity.
 */
package com.pelbefen.century.model

class UpdateUserInfoAfterBind {
}
