package com.daltalix.nativeapp.business.create

/** Display model for one selectable business plan. */
data class BusinessPlanOption(
    val packageKey: String,
    val name: String,
    val monthlyPriceLabel: String,
    val yearlyPriceLabel: String,
    val canSelect: Boolean = true,
    val disabledReason: String? = null,
    val requiresVerification: Boolean = false,
    val requiresPayment: Boolean = false,
    val itemLimit: Int? = null,
    val currency: String = "SRD",
    val features: List<String> = emptyList(),
) {
    /** The yearly label for the "year" cycle, the monthly label otherwise. */
    fun priceLabel(cycle: String): String =
        if (cycle == "year") yearlyPriceLabel else monthlyPriceLabel
}
