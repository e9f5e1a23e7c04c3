package com.daltalix.nativeapp.business.create

import com.google.gson.annotations.SerializedName

/** One active Free business as reported by the server. */
data class ActiveFreeBusinessDto(
    val id: Long? = null,
    @SerializedName("business_uid") val businessUid: String? = null,
    @SerializedName(value = "name", alternate = ["business_name"]) val name: String? = null,
)
