/*
 * Request body sent to create a business; Gson writes annotated properties under their
 * SerializedName keys and the rest under property names.
 */
package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

data class CreateBusinessRequest(
    val business: CreateBusinessRequestBusiness,
    @SerializedName("package")
    val packageKey: String,
    val billing: String,
    @SerializedName("accepted_terms")
    val acceptedTerms: Boolean,
    @SerializedName("accepted_privacy")
    val acceptedPrivacy: Boolean,
)
