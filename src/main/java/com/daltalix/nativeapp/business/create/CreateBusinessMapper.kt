package com.daltalix.nativeapp.business.create

import com.daltalix.nativeapp.plans.BillingPeriod
import com.daltalix.nativeapp.plans.PlanPricing
import java.text.NumberFormat
import java.util.Locale

/**
 * The nested active free business is flattened into id and name, and both are null when it is
 * absent.
 */
fun CreateBusinessEligibilityDto.toDomain(): CreateBusinessEligibility = CreateBusinessEligibility(
    canCreateBusiness = canCreateBusiness,
    hasActiveFreeBusiness = hasActiveFreeBusiness,
    canCreateFreeBusiness = canCreateFreeBusiness,
    canCreatePaidBusiness = canCreatePaidBusiness,
    activeFreeBusinessId = activeFreeBusiness?.id,
    activeFreeBusinessName = activeFreeBusiness?.name,
    message = message,
)

fun BusinessPlanOptionDto.toDomain(): BusinessPlanOption {
    val tier = PlanPricing.normalizeTier(packageKey)
    val fallback = PlanPricing.forTier(tier)
    // A null server price takes the fallback tier's price, so a null priceMonth on a free tier
    // ends up as that plan's monthly price.
    val monthValue = priceMonth ?: fallback.monthlyPrice.toDouble()
    val yearValue = priceYear ?: fallback.yearlyPrice.toDouble()
    // A null or blank currency becomes "SRD".
    val currency = currency?.takeIf { it.isNotBlank() } ?: "SRD"

    // Verification is forced for the "middel" tier, and payment whenever either price is above
    // zero, even if the server flags are false.
    return BusinessPlanOption(
        packageKey = tier,
        name = name?.takeIf { it.isNotBlank() } ?: fallback.name,
        monthlyPriceLabel = priceLabel(currency = currency, amount = monthValue, period = "maand"),
        yearlyPriceLabel = priceLabel(currency = currency, amount = yearValue, period = "jaar"),
        canSelect = canSelect,
        disabledReason = disabledReason,
        requiresVerification = requiresVerification || tier == "middel",
        requiresPayment = requiresPayment || monthValue > 0.0 || yearValue > 0.0,
        itemLimit = itemLimit ?: fallback.maxItems,
        currency = currency,
        features = features.ifEmpty { fallback.features },
    )
}

/**
 * Free plans are blocked only when eligibility is non-null and canCreateFreeBusiness is explicitly
 * false; with no eligibility every plan is selectable.
 */
fun fallbackPlanOptions(eligibility: CreateBusinessEligibility? = null): List<BusinessPlanOption> =
    PlanPricing.plans.map { plan ->
        val disabled = plan.tier == "gratis" && eligibility?.canCreateFreeBusiness == false
        // Here requiresPayment checks only the monthly price, while the DTO path checks both
        // prices.
        BusinessPlanOption(
            packageKey = plan.tier,
            name = plan.name,
            monthlyPriceLabel = plan.priceLabel(BillingPeriod.Month),
            yearlyPriceLabel = plan.priceLabel(BillingPeriod.Year),
            canSelect = !disabled,
            disabledReason = if (disabled) {
                // A server message is preferred over the built-in Dutch text.
                eligibility?.message ?: "Je hebt al een actieve gratis onderneming."
            } else {
                null
            },
            requiresVerification = plan.tier == "middel",
            requiresPayment = plan.monthlyPrice > 0.0,
            itemLimit = plan.maxItems,
            currency = "SRD",
            features = plan.features,
        )
    }

/**
 * Null status strings become empty, and the tier is normalized just as it is for plan options.
 */
fun CreateBusinessResultDto.toDomain(): CreateBusinessResult = CreateBusinessResult(
    businessId = businessId,
    businessUid = businessUid,
    status = status.orEmpty(),
    planTier = PlanPricing.normalizeTier(planTier),
    subscriptionStatus = subscriptionStatus.orEmpty(),
    requiresPayment = requiresPayment,
    requiresVerification = requiresVerification,
    paymentRequestId = paymentRequestId,
    nextAction = nextAction.toCreateBusinessNextAction(),
)

/**
 * The input is trimmed and lowercased first, so " Billing " gives OPEN_BILLING; null or any
 * unlisted value gives UNKNOWN.
 */
fun String?.toCreateBusinessNextAction(): CreateBusinessNextAction = when (this?.trim()?.lowercase(Locale.US)) {
    "open_dashboard", "business_dashboard", "dashboard" ->
        CreateBusinessNextAction.OPEN_DASHBOARD

    "open_billing", "business_billing", "billing" ->
        CreateBusinessNextAction.OPEN_BILLING

    "open_verification", "business_verification", "verification" ->
        CreateBusinessNextAction.OPEN_VERIFICATION

    "open_billing_or_verification", "billing_or_verification" ->
        CreateBusinessNextAction.OPEN_BILLING_OR_VERIFICATION

    else ->
        CreateBusinessNextAction.UNKNOWN
}

private fun priceLabel(
    currency: String,
    amount: Double,
    period: String,
): String {
    // A new formatter is built on each call and fixed at two decimals, so an amount of 5.0 prints
    // as 5,00 under Dutch conventions.
    val formatter = NumberFormat.getNumberInstance(Locale("nl", "SR")).apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }

    return "$currency ${formatter.format(amount)} / $period"
}
