/*
 * Immutable update bookkeeping whose zero and null defaults give an empty starting state.
 */
package com.daltalix.nativeapp.updates

data class AppUpdatePreferences(
    val lastUpdateCheckTime: Long = 0L,
    val lastPromptedVersionCode: Int = 0,
    val ignoredVersionCode: Int = 0,
    val downloadId: Long = 0L,
    val downloadedApkPath: String? = null,
)
