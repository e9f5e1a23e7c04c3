/*
 * Accumulates every signup choice: type, personal and business details, plan, billing period and
 * consents.
 */
package com.daltalix.nativeapp.auth.signup

import com.daltalix.nativeapp.plans.BillingPeriod

data class SignupDraft(
    val signupType: SignupType? = null,
    val personalAccount: PersonalAccountDraft = PersonalAccountDraft(),
    val business: BusinessDraft = BusinessDraft(),
    val selectedPlan: String = "gratis",
    val billingPeriod: BillingPeriod = BillingPeriod.Month,
    val acceptedTerms: Boolean = false,
    val acceptedPrivacy: Boolean = false,
) {
    val isBusinessSignup: Boolean
        get() = signupType == SignupType.Business
}
