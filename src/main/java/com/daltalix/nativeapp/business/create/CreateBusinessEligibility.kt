/*
 * Holds the eligibility flags and the active free business's id and name; every default allows
 * creation and reports no active free business.
 */
package com.daltalix.nativeapp.business.create

data class CreateBusinessEligibility(
    val canCreateBusiness: Boolean = true,
    val hasActiveFreeBusiness: Boolean = false,
    val canCreateFreeBusiness: Boolean = true,
    val canCreatePaidBusiness: Boolean = true,
    val activeFreeBusinessId: Long? = null,
    val activeFreeBusinessName: String? = null,
    val message: String? = null,
)
