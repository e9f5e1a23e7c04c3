/*
 * Support contact details sent as a request body, with every field optional.
 */
package com.daltalix.nativeapp.data.model

data class SupportContactRequest(
    val name: String? = null,
    val email: String? = null,
    val phone: String? = null
)
