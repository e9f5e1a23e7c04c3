/*
 * Gson envelope for a subscription response; success also accepts the key ok.
 */
package com.daltalix.nativeapp.billing

import com.google.gson.annotations.SerializedName

data class SubscriptionStateResponse(
    @SerializedName("success", alternate = ["ok"]) val success: Boolean = false,
    val message: String? = null,
    val subscription: SubscriptionState? = null
)
