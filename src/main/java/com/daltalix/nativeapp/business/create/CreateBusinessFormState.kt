/*
 * Holds the create-business form as immutable values, starting empty, with the "gratis" package,
 * monthly billing, both consents false and no field errors.
 */
package com.daltalix.nativeapp.business.create

/**
 * As a data class, each edit makes a new copy that compares by value.
 */
data class CreateBusinessFormState(
    val name: String = "",
    val type: String = "",
    val description: String = "",
    val phone: String = "",
    val whatsapp: String = "",
    val email: String = "",
    val district: String = "",
    val address: String = "",
    val openingHours: String = "",
    val websiteOrSocial: String = "",
    val selectedPackage: String = "gratis",
    val billingCycle: String = "month",
    val acceptedTerms: Boolean = false,
    val acceptedPrivacy: Boolean = false,
    val fieldErrors: Map<String, String> = emptyMap()
)
