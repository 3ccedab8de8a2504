/*
 * Holds a contact person id, type and money amount, compared by identity.
 */
package com.pelbefen.century.model

class ReservationInfo ( val contactPersonId: Int,
                        val type: Int,
                        val money:Double
)
