/*
 * Passes update checks and the force flag straight to the repository, returning its Result
 * unchanged.
 */
package com.daltalix.nativeapp.updates

class AppUpdateChecker(
    private val repository: AppUpdateRepository
) {
    suspend fun check(forceCheck: Boolean = false): Result<AppUpdateCheckResult> {
        return repository.checkForUpdate(forceCheck = forceCheck)
    }
}
