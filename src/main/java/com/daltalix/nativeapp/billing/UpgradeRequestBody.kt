/*
 * Request body sending the selected plan and billing cycle as snake_case JSON.
 */
package com.daltalix.nativeapp.billing

import com.google.gson.annotations.SerializedName

data class UpgradeRequestBody(
    @SerializedName("selected_plan") val selectedPlan: String,
    @SerializedName("billing_cycle") val billingCycle: String
)
