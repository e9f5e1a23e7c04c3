/*
 * Gson target for one business record from the API, accepting several key spellings per field
 * through SerializedName alternates. Every field is nullable or defaulted, so partial payloads
 * still parse.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * If a JSON object carries both a primary key and an alternate, such as business_name and name,
 * Gson keeps whichever it reads last. The false defaults for isVerified and isNewFeatured apply
 * when those keys are absent.
 */
data class EntrepreneurDto(
    @SerializedName(value = "id", alternate = ["business_id"])
    val id: String? = null,

    @SerializedName(value = "business_uid", alternate = ["uid"])
    val businessUid: String? = null,

    @SerializedName(value = "business_name", alternate = ["name", "company_name", "store_name"])
    val businessName: String? = null,

    @SerializedName(value = "category", alternate = ["type", "business_type"])
    val category: String? = null,

    @SerializedName(
        value = "profile_image",
        alternate = [
            "photo",
            "profile_photo",
            "business_photo",
            "business_image",
            "business_logo",
            "logo"
        ]
    )
    val profileImage: String? = null,

    val status: String? = null,

    @SerializedName("verification_status")
    val verificationStatus: String? = null,

    @SerializedName("is_verified")
    val isVerified: Boolean = false,

    @SerializedName("is_new_featured")
    val isNewFeatured: Boolean = false,

    @SerializedName("created_at")
    val createdAt: String? = null
)
