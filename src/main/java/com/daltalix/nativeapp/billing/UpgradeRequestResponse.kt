package com.daltalix.nativeapp.billing

import com.google.gson.annotations.SerializedName

/** Server response to an upgrade request. */
data class UpgradeRequestResponse(
    @SerializedName(value = "success", alternate = ["ok"])
    val success: Boolean = false,
    val message: String? = null,
    @SerializedName("payment_request") val paymentRequest: PaymentRequest? = null,
    val subscription: SubscriptionState? = null,
)
