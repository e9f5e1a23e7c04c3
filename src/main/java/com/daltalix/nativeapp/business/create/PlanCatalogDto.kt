/*
 * Maps the plan list and the billing_cycles key, and defaults the cycles to month and year.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

data class PlanCatalogDto(
    val plans: List<BusinessPlanOptionDto> = emptyList(),
    @SerializedName("billing_cycles") val billingCycles: List<String> = listOf("month", "year"),
)
