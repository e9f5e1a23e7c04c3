/*
 * Holds a parsed update-check reply: the latest and minimum supported version codes, the update
 * and force flags, user-facing text and release notes, and APK download details with SHA-256 hash,
 * size and package name.
 */
package com.daltalix.nativeapp.updates

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and Gson leaves
 * keys missing from the JSON at false, zero or null; success also accepts the key ok.
 */
data class AppUpdateResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    @SerializedName("latest_version_code") val latestVersionCode: Int = 0,
    @SerializedName("latest_version_name") val latestVersionName: String? = null,
    @SerializedName("minimum_supported_version_code") val minimumSupportedVersionCode: Int = 0,
    @SerializedName("update_available") val updateAvailable: Boolean = false,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    val title: String? = null,
    val message: String? = null,
    @SerializedName("release_notes") val releaseNotes: List<String>? = null,
    @SerializedName("apk_url") val apkUrl: String? = null,
    @SerializedName("apk_sha256") val apkSha256: String? = null,
    @SerializedName("apk_size_bytes") val apkSizeBytes: Long? = null,
    @SerializedName("package_name") val packageName: String? = null,
    val error: String? = null,
)
