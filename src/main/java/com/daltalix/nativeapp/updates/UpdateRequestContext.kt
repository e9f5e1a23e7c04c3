/*
 * Holds the installed app's version, package name, Android version and build type for an update
 * request.
 */
package com.daltalix.nativeapp.updates

data class UpdateRequestContext(
    val currentVersionCode: Int,
    val currentVersionName: String,
    val packageName: String,
    val deviceAndroidVersion: Int,
    val buildType: String,
)
