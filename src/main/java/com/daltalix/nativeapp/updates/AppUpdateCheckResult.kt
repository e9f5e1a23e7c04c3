/*
 * Result of an update check: nothing new, an optional update, or a required update.
 */
package com.daltalix.nativeapp.updates

sealed interface AppUpdateCheckResult {
    data object NoUpdate : AppUpdateCheckResult
    data class Optional(val info: AppUpdateInfo) : AppUpdateCheckResult
    data class Required(val info: AppUpdateInfo) : AppUpdateCheckResult
}
