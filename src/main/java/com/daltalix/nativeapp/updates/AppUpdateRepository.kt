/*
 * Asks the update endpoint about the running build, turns the reply into AppUpdateInfo, validates
 * it and decides whether to offer a required update, an optional one or none. fetchVersionDetails
 * returns only the validated info. checkForUpdate also compares version codes and reads the
 * preferences store: the ignored version, the last check time and the last prompted version. Only
 * the optional-update outcome writes back, through markChecked. ignoreOptionalUpdate and
 * snoozeOptionalUpdate write to that same store. Every failure is turned into an
 * IllegalStateException by mapError and returned as Result.failure rather than thrown.
 */
package com.daltalix.nativeapp.updates

import android.os.Build
import com.daltalix.nativeapp.data.remote.ApiClient
import java.io.IOException
import retrofit2.HttpException

class AppUpdateRepository(
    private val api: AppUpdateApi = ApiClient.api,
    private val preferencesStore: AppUpdatePreferencesStore,
) {
    /**
     * Performs the same request and validation as checkForUpdate, but never reads or writes
     * preferences.
     */
    suspend fun fetchVersionDetails(): Result<AppUpdateInfo> {
        return try {
            val request = currentRequestContext()
            val response = api.getAndroidVersion(
                currentVersionCode = request.currentVersionCode,
                currentVersionName = request.currentVersionName,
                packageName = request.packageName,
                deviceAndroidVersion = request.deviceAndroidVersion,
                buildType = request.buildType,
            )
            // This exception is an IllegalStateException, so mapError passes the server's error
            // text through unchanged.
            if (!response.success) {
                throw IllegalStateException(response.error ?: "De versiegegevens konden niet worden opgehaald.")
            }

            val updateInfo = response.toUpdateInfo(defaultPackageName = request.packageName)
            validateUpdateInfo(updateInfo, request)
            Result.success(updateInfo)
        } catch (throwable: Throwable) {
            Result.failure(mapError(throwable))
        }
    }

    suspend fun checkForUpdate(forceCheck: Boolean = false): Result<AppUpdateCheckResult> {
        return try {
            val context = currentRequestContext()
            val preferences = preferencesStore.current()
            val now = System.currentTimeMillis()
            val response = api.getAndroidVersion(
                currentVersionCode = context.currentVersionCode,
                currentVersionName = context.currentVersionName,
                packageName = context.packageName,
                deviceAndroidVersion = context.deviceAndroidVersion,
                buildType = context.buildType,
            )
            if (!response.success) {
                throw IllegalStateException(response.error ?: "De update kon niet worden opgehaald.")
            }

            val updateInfo = response.toUpdateInfo(defaultPackageName = context.packageName)
            validateUpdateInfo(updateInfo, context)

            // For example, with current code 15 and minimumSupportedVersionCode 16 an update is
            // required. If latestVersionCode is 17 and updateAvailable is true, the result is
            // Required with forceUpdate set to true.
            val updateRequired = updateInfo.forceUpdate ||
                context.currentVersionCode < updateInfo.minimumSupportedVersionCode
            val hasNewVersion = updateInfo.updateAvailable &&
                updateInfo.latestVersionCode > context.currentVersionCode

            when {
                updateRequired && hasNewVersion ->
                    Result.success(AppUpdateCheckResult.Required(updateInfo.copy(forceUpdate = true)))
                // Required but with no newer build, there is nothing to install, so this becomes a
                // failure.
                updateRequired ->
                    throw IllegalStateException("Deze appversie wordt niet meer ondersteund, maar er is geen geldige update beschikbaar.")
                !hasNewVersion ->
                    Result.success(AppUpdateCheckResult.NoUpdate)
                // Only this exact ignored code is suppressed, so a later release with a higher
                // code prompts again.
                updateInfo.latestVersionCode == preferences.ignoredVersionCode ->
                    Result.success(AppUpdateCheckResult.NoUpdate)
                // Don't prompt again for the same version within the interval unless the check is forced.
                !forceCheck &&
                    preferences.lastUpdateCheckTime > 0L &&
                    preferences.lastPromptedVersionCode == updateInfo.latestVersionCode &&
                    now - preferences.lastUpdateCheckTime < OPTIONAL_CHECK_INTERVAL_MILLIS ->
                    Result.success(AppUpdateCheckResult.NoUpdate)
                else -> {
                    // Storing the time and version here is what lets the interval branch above
                    // suppress repeat prompts for the next 24 hours.
                    preferencesStore.markChecked(now, updateInfo.latestVersionCode)
                    Result.success(AppUpdateCheckResult.Optional(updateInfo.copy(forceUpdate = false)))
                }
            }
        } catch (throwable: Throwable) {
            Result.failure(mapError(throwable))
        }
    }

    suspend fun ignoreOptionalUpdate(versionCode: Int) {
        preferencesStore.ignoreVersion(versionCode)
    }

    /**
     * Records the version as last prompted, which the interval check in checkForUpdate compares
     * against. No timestamp is passed here.
     */
    suspend fun snoozeOptionalUpdate(versionCode: Int) {
        preferencesStore.markChecked(versionCode = versionCode)
    }

    /**
     * Every value except the device SDK level is fixed, so the comparisons always treat the
     * running build as code 15.
     */
    private fun currentRequestContext(): UpdateRequestContext {
        return UpdateRequestContext(
            currentVersionCode = 15,
            currentVersionName = "1.1.4",
            packageName = "com.daltalix.nativeapp",
            deviceAndroidVersion = Build.VERSION.SDK_INT,
            buildType = "release",
        )
    }

    /**
     * Null text fields become empty strings. A missing packageName falls back to the request's
     * package, so the package check in validateUpdateInfo passes in that case.
     */
    private fun AppUpdateResponse.toUpdateInfo(defaultPackageName: String): AppUpdateInfo {
        return AppUpdateInfo(
            latestVersionCode = latestVersionCode,
            latestVersionName = latestVersionName.orEmpty(),
            minimumSupportedVersionCode = minimumSupportedVersionCode,
            updateAvailable = updateAvailable,
            forceUpdate = forceUpdate,
            title = title.orEmpty(),
            message = message.orEmpty(),
            releaseNotes = releaseNotes.orEmpty(),
            apkUrl = apkUrl,
            apkSha256 = apkSha256,
            apkSizeBytes = apkSizeBytes,
            packageName = packageName ?: defaultPackageName,
        )
    }

    /**
     * Rejects a reply for another package. When updateAvailable is true, it also rejects one whose
     * latest code is not above the current code, or whose apkUrl or apkSha256 is blank.
     */
    private fun validateUpdateInfo(updateInfo: AppUpdateInfo, context: UpdateRequestContext) {
        if (updateInfo.packageName != context.packageName) {
            throw IllegalStateException("Deze update is niet voor deze app bedoeld.")
        }
        if (updateInfo.updateAvailable && updateInfo.latestVersionCode <= context.currentVersionCode) {
            throw IllegalStateException("Deze update lijkt niet geldig. Probeer het later opnieuw.")
        }
        if (updateInfo.updateAvailable &&
            (updateInfo.apkUrl.isNullOrBlank() || updateInfo.apkSha256.isNullOrBlank())
        ) {
            throw IllegalStateException("Deze update lijkt niet geldig. Probeer het later opnieuw.")
        }
    }

    /**
     * IO and HTTP errors get one generic message. IllegalStateException passes through, so
     * validation and server messages reach the caller. Anything else keeps its own message, with a
     * fallback when that message is null.
     */
    private fun mapError(throwable: Throwable): Throwable {
        return when (throwable) {
            is IOException,
            is HttpException,
            -> IllegalStateException("De update kon niet worden opgehaald.")
            is IllegalStateException -> throwable
            else -> IllegalStateException(throwable.message ?: "De update kon niet worden gecontroleerd.")
        }
    }

    private companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
         */
        const val OPTIONAL_CHECK_INTERVAL_MILLIS = 24L * 60L * 60L * 1000L
    }
}
