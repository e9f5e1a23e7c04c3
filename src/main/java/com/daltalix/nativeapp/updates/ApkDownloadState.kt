/*
 * Reports an APK download as a progress percentage, a completed file path, or a failure message.
 */
package com.daltalix.nativeapp.updates

sealed interface ApkDownloadState {
    data class Progress(val percent: Int) : ApkDownloadState
    data class Complete(val apkPath: String) : ApkDownloadState
    data class Failed(val message: String) : ApkDownloadState
}
