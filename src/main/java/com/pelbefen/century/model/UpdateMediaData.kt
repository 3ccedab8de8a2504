package com.pelbefen.century.model

/**
 * Has no fields; instances carry no state and are equal only to themselves.
 */
class UpdateMediaData {
}
