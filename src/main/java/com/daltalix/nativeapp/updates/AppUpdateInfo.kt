/*
 * Immutable record of a release's version codes, prompt text, notes, optional APK location, hash
 * and size, plus available and forced flags.
 */
package com.daltalix.nativeapp.updates

data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minimumSupportedVersionCode: Int,
    val updateAvailable: Boolean,
    val forceUpdate: Boolean,
    val title: String,
    val message: String,
    val releaseNotes: List<String>,
    val apkUrl: String?,
    val apkSha256: String?,
    val apkSizeBytes: Long?,
    val packageName: String,
)
