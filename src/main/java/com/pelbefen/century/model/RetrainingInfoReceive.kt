/*
 * Groups totals, trade details and ReservationInfo entries; the list reference is val, but the
 * ArrayList itself stays mutable.
 */
package com.pelbefen.century.model

import java.util.ArrayList

class RetrainingInfoReceive(
    val id: Int,
    val typeId: Int,
    val totalMoney: Double,
    val totalAmount: Int,
    val type: Int,
    val appointCourseDetailList : ArrayList<ReservationInfo>,
    val tradeType :String,
    val resultId :Int
)
