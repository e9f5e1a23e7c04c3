/*
 * Checkout contact details; every field is nullable and has no SerializedName, so JSON keys match
 * the property names.
 */
package com.daltalix.nativeapp.data.model

data class CheckoutContactDto(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null,
)
