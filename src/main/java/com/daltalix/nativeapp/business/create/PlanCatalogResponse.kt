/*
 * Wraps the plan catalog reply, whose success flag reads either the success or the ok key, with
 * plans inside data or at the top level.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

data class PlanCatalogResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val data: PlanCatalogDto? = null,
    val plans: List<BusinessPlanOptionDto>? = null,
    val message: String? = null,
)
