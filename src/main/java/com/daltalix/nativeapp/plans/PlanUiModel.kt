/*
 * Holds one plan's display data and derives the charge and label texts for a chosen billing
 * period.
 */
package com.daltalix.nativeapp.plans

data class PlanUiModel(
    val tier: String,
    val name: String,
    val monthlyPrice: Int,
    val yearlyPrice: Int,
    val badge: String?,
    val shortDescription: String,
    val description: String,
    val features: List<String>,
    val cta: String,
    val maxItems: Int,
    val priceCap: Int? = null,
    val requiresVerification: Boolean = false,
) {
    fun amountFor(period: BillingPeriod): Int = when (period) {
        BillingPeriod.Month -> monthlyPrice
        BillingPeriod.Year -> yearlyPrice
    }

    fun priceLabel(period: BillingPeriod): String {
        val suffix = if (period == BillingPeriod.Month) "maand" else "jaar"
        // For the Professional plan with Year, this gives "SRD 14.990 / jaar".
        return "SRD ${amountFor(period).formatSrd()} / $suffix"
    }

    fun invoiceLabel(period: BillingPeriod): String {
        val suffix = if (period == BillingPeriod.Month) "maand" else "jaar"
        // Unlike priceLabel, this label carries no amount, only the plan name and the period word.
        return "DaltaLix $name pakket - $suffix"
    }
}
