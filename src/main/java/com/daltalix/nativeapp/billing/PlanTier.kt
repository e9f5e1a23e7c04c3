/*
 * Converts plan names into three tiers by delegating normalization to PlanPricing; any normalized
 * result other than klein or middel becomes GRATIS.
 */
package com.daltalix.nativeapp.billing

import com.daltalix.nativeapp.plans.PlanPricing

enum class PlanTier(val apiValue: String) {
    GRATIS("gratis"),
    KLEIN("klein"),
    MIDDEL("middel");

    companion object {
        fun from(value: String?): PlanTier = when (PlanPricing.normalizeTier(value)) {
            "klein" -> KLEIN
            "middel" -> MIDDEL
            else -> GRATIS
        }
    }
}
