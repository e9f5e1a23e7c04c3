/*
 * JSON body pairing a required campaign UID with an optional placement key.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class HomeAdClickRequest(
    @SerializedName("campaign_uid") val campaignUid: String,
    @SerializedName("placement_key") val placementKey: String? = null
)
