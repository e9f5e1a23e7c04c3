/*
 * Support message body with a nested contact; Gson names the optional version fields app_version
 * and app_build when serializing.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class SupportMessageRequest(
    val type: String,
    val title: String,
    val subject: String,
    val message: String,
    val contact: SupportContactRequest,
    @SerializedName("app_version") val appVersion: String? = null,
    @SerializedName("app_build") val appBuild: String? = null
)
