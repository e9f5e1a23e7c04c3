/*
 * Carries a new status for one order, identified by uid, id or both.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class OrderStatusUpdateRequest(
    @SerializedName(value = "order_uid", alternate = ["uid"]) val orderUid: String? = null,
    @SerializedName(value = "order_id", alternate = ["id"]) val orderId: String? = null,
    val status: String
)
