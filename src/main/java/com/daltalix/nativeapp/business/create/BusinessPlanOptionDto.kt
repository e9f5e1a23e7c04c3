package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

/** A single business plan option as sent by the server. */
data class BusinessPlanOptionDto(
    @SerializedName(value = "package_key", alternate = ["tier", "plan_tier", "plan"])
    val packageKey: String,
    @SerializedName(value = "name", alternate = ["label"])
    val name: String,
    @SerializedName("price_month") val priceMonth: Double? = null,
    @SerializedName("price_year") val priceYear: Double? = null,
    val currency: String = "SRD",
    @SerializedName("can_select") val canSelect: Boolean = true,
    @SerializedName("disabled_reason") val disabledReason: String? = null,
    @SerializedName("requires_verification") val requiresVerification: Boolean = false,
    @SerializedName("requires_payment") val requiresPayment: Boolean = false,
    @SerializedName(value = "item_limit", alternate = ["max_items"]) val itemLimit: Int? = null,
    val features: List<String> = emptyList(),
)
