/*
 * Request body sending a push token; platform defaults to android, while app_version and
 * device_model are optional.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class PushTokenRequest(
    val token: String,
    val platform: String = "android",
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("device_model") val deviceModel: String? = null
)
