package com.daltalix.nativeapp.updates

import android.net.Uri

/**
 * What the update overlay shows. Idle, Checking and NoUpdate draw nothing; an Error that is not
 * recoverable blocks the app like a required update.
 */
sealed interface UpdateUiState {
    data object Idle : UpdateUiState
    data object Checking : UpdateUiState
    data object NoUpdate : UpdateUiState
    data class OptionalUpdate(val info: AppUpdateInfo) : UpdateUiState
    data class RequiredUpdate(val info: AppUpdateInfo) : UpdateUiState
    data class Downloading(val progress: Int) : UpdateUiState
    data class ReadyToInstall(val apkUri: Uri) : UpdateUiState
    data class NeedsInstallPermission(val apkUri: Uri) : UpdateUiState
    data class Error(val message: String, val isRecoverable: Boolean) : UpdateUiState
}
