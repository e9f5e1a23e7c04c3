/*
 * Coordinates in-app updates: on creation it loads version details and runs an unforced update
 * check, then publishes the results through two state flows for the UI. The check chooses between
 * no update, an optional prompt and a required prompt. downloadUpdate turns download progress into
 * UI state and, once the download completes, either starts the installer or waits for install
 * permission. activeUpdateInfo and readyToInstallUri are shared across these paths, so a later
 * install attempt can reuse the downloaded file. Errors are marked recoverable only when the
 * update is not required for this build.
 */
package com.daltalix.nativeapp.updates

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.update

class AppUpdateViewModel(application: Application) : AndroidViewModel(application) {
    private val preferencesStore = AppUpdatePreferencesStore(application)
    private val repository = AppUpdateRepository(preferencesStore = preferencesStore)
    private val checker = AppUpdateChecker(repository)
    private val downloadManager = ApkDownloadManager(application, preferencesStore)
    private val installer = ApkInstaller(application)
    /**
     * Kept so that a failed check can still tell whether the known update is required; only a
     * no-update result clears it.
     */
    private var activeUpdateInfo: AppUpdateInfo? = null
    /**
     * Set when a download completes; installReadyApk prefers it over the URI carried in the UI
     * state.
     */
    private var readyToInstallUri: Uri? = null

    private val _uiState = MutableStateFlow<UpdateUiState>(UpdateUiState.Idle)
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()
    /**
     * Starts as loading because init calls refreshVersionDetails at once.
     */
    private val _versionDetails = MutableStateFlow(AppVersionDetailsState(isLoading = true))
    val versionDetails: StateFlow<AppVersionDetailsState> = _versionDetails.asStateFlow()

    init {
        refreshVersionDetails()
        // The startup check is unforced, while retryCheck passes true; what force changes is
        // decided by the checker.
        checkForUpdates(false)
    }

    fun retryCheck() {
        refreshVersionDetails()
        checkForUpdates(true)
    }

    fun refreshVersionDetails() {
        viewModelScope.launch {
            // Previously loaded info stays visible while the reload runs; only the old error is
            // cleared.
            _versionDetails.update { it.copy(isLoading = true, error = null) }
            repository.fetchVersionDetails()
                .onSuccess { info -> _versionDetails.value = AppVersionDetailsState(isLoading = false, info = info, error = null) }
                .onFailure { error ->
                    _versionDetails.update {
                        // On failure the old info is kept, so the last known details can be shown
                        // together with the error.
                        it.copy(isLoading = false, error = error.message ?: "De versiegegevens konden niet worden opgehaald.")
                    }
                }
        }
    }

    fun downloadUpdate(info: AppUpdateInfo) {
        activeUpdateInfo = info
        viewModelScope.launch {
            // Progress resets to 0 for every download, including retries.
            _uiState.update { UpdateUiState.Downloading(0) }
            downloadManager.downloadAndVerify(info)
                .catch { error ->
                    _uiState.update { UpdateUiState.Error(error.message ?: "De download is mislukt.", isRecoverable = !isRequiredForCurrentApp(info)) }
                }
                .collect { state ->
                    when (state) {
                        is ApkDownloadState.Progress -> _uiState.update { UpdateUiState.Downloading(state.percent) }
                        is ApkDownloadState.Complete -> {
                            val uri = downloadManager.apkUriFor(state.apkPath)
                            readyToInstallUri = uri
                            // The installer is launched here only when permission is available;
                            // otherwise the UI must send the user to settings and later call
                            // installReadyApk.
                            if (installer.canRequestPackageInstalls()) {
                                _uiState.update { UpdateUiState.ReadyToInstall(uri) }
                                installer.installApk(uri)
                            } else {
                                _uiState.update { UpdateUiState.NeedsInstallPermission(uri) }
                            }
                        }
                        is ApkDownloadState.Failed -> _uiState.update {
                            // For example, forceUpdate false with minimumSupportedVersionCode 16
                            // gives isRecoverable false, because 15 < 16.
                            UpdateUiState.Error(state.message, isRecoverable = !isRequiredForCurrentApp(info))
                        }
                    }
                }
        }
    }

    fun installReadyApk() {
        // Falls back to the URI in the current UI state when no download set readyToInstallUri,
        // and returns silently when neither is present.
        val uri = readyToInstallUri ?: when (val state = uiState.value) {
            is UpdateUiState.ReadyToInstall -> state.apkUri
            is UpdateUiState.NeedsInstallPermission -> state.apkUri
            else -> null
        } ?: return
        readyToInstallUri = uri
        if (installer.canRequestPackageInstalls()) {
            _uiState.update { UpdateUiState.ReadyToInstall(uri) }
            installer.installApk(uri)
        } else {
            _uiState.update { UpdateUiState.NeedsInstallPermission(uri) }
        }
    }

    fun openInstallPermissionSettings() = installer.openUnknownSourcesSettings()

    fun dismissOptionalUpdate(info: AppUpdateInfo) {
        viewModelScope.launch {
            repository.snoozeOptionalUpdate(info.latestVersionCode)
            // The prompt is hidden only after the snooze call returns.
            _uiState.update { UpdateUiState.NoUpdate }
        }
    }

    fun continueAfterOptionalError() {
        _uiState.update { UpdateUiState.NoUpdate }
    }

    private fun checkForUpdates(force: Boolean) {
        viewModelScope.launch {
            _uiState.update { UpdateUiState.Checking }
            checker.check(force)
                .onSuccess { result ->
                    when (result) {
                        AppUpdateCheckResult.NoUpdate -> {
                            activeUpdateInfo = null
                            _uiState.update { UpdateUiState.NoUpdate }
                        }
                        is AppUpdateCheckResult.Optional -> {
                            activeUpdateInfo = result.info
                            // This overwrites the version details, and it runs concurrently with
                            // refreshVersionDetails, so whichever coroutine finishes last decides
                            // what is shown.
                            _versionDetails.value = AppVersionDetailsState(isLoading = false, info = result.info)
                            _uiState.update { UpdateUiState.OptionalUpdate(result.info) }
                        }
                        is AppUpdateCheckResult.Required -> {
                            activeUpdateInfo = result.info
                            _versionDetails.value = AppVersionDetailsState(isLoading = false, info = result.info)
                            _uiState.update { UpdateUiState.RequiredUpdate(result.info) }
                        }
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        UpdateUiState.Error(
                            message = error.message ?: "De update kon niet worden gecontroleerd.",
                            isRecoverable = !(activeUpdateInfo?.let(::isRequiredForCurrentApp) ?: false)
                        )
                    }
                }
        }
    }

    // 15 is the version code of this build.
    private fun isRequiredForCurrentApp(info: AppUpdateInfo) =
        info.forceUpdate || 15 < info.minimumSupportedVersionCode
}
