/*
 * Holds one user's record tied to a marketing group and order, serializable for passing between
 * components.
 */
package com.pelbefen.century.model

import java.io.Serializable

data class MarketGroupDetail(
  var createTime: String,
  var id: Int,
  var marketingGroupId: Int,
  var marketingOrderId: Int,
  var originatorStatus: Int,
  var userHeadImgUrl: String,
  var userId: Int,
  var userNickName: String
) : Serializable {
}
