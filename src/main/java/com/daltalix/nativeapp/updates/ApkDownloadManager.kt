/*
 * Downloads an update APK through the system DownloadManager and accepts it only after checking
 * its URL, size, SHA-256, package name, version and signing certificates. downloadAndVerify
 * validates the URL, clears older APKs and enqueues the download. It then polls the download's row
 * and emits Progress values capped at 99 until the download ends. Progress(100) and Complete are
 * emitted only after verifyDownloadedApk passes; a failed download emits Failed instead, while
 * failed checks reach the collector as IllegalStateException. apkUriFor turns a completed path
 * into a content Uri.
 */
package com.daltalix.nativeapp.updates

import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import java.io.File
import java.security.MessageDigest
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ApkDownloadManager(
    context: Context,
    private val preferencesStore: AppUpdatePreferencesStore
) {
    private val appContext = context.applicationContext
    /**
     * The non-null assertion makes construction throw if the DownloadManager service is
     * unavailable.
     */
    private val downloadManager = appContext.getSystemService(DownloadManager::class.java)!!

    /**
     * The flow is cold, so each collection enqueues a new download. A URL rejected by
     * validateDownloadUrl throws before anything is enqueued or deleted.
     */
    fun downloadAndVerify(info: AppUpdateInfo): Flow<ApkDownloadState> = flow {
        // A null URL becomes an empty string, which has no https scheme, so validation rejects it.
        val apkUrl = info.apkUrl.orEmpty()
        val uri = Uri.parse(apkUrl)
        validateDownloadUrl(uri)

        val outputFile = updateApkFile(info.latestVersionCode)
        // Runs before the delete so that every other .apk in the updates folder is removed, while
        // the target itself is handled separately below.
        cleanupOldUpdates(outputFile)
        // Removes a stale file from an earlier attempt at the same version, so it can never be
        // verified as this download.
        if (outputFile.exists()) {
            outputFile.delete()
        }
        outputFile.parentFile?.mkdirs()

        val request = DownloadManager.Request(uri)
            .setTitle("Wroko update")
            .setDescription("Update downloaden...")
            .setMimeType(APK_MIME_TYPE)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(false)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalFilesDir(
                appContext,
                Environment.DIRECTORY_DOWNLOADS,
                "updates/${outputFile.name}"
            )

        val downloadId = downloadManager.enqueue(request)
        // Records the id and target path in the preferences store; the failed branch below clears
        // this record again.
        preferencesStore.saveDownload(downloadId, outputFile.absolutePath)

        // Poll the download status; progress is only emitted when it changes.
        var lastProgress = -1
        while (true) {
            val queryState = queryDownload(downloadId)
            // Paused and pending downloads keep polling like running ones, so the flow only ends
            // on success, failure or cancellation of the collector.
            when (queryState.status) {
                DownloadManager.STATUS_PENDING,
                DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_RUNNING -> {
                    val progress = queryState.progress
                    if (progress != lastProgress) {
                        lastProgress = progress
                        emit(ApkDownloadState.Progress(progress))
                    }
                    delay(PROGRESS_POLL_INTERVAL_MILLIS)
                }

                DownloadManager.STATUS_SUCCESSFUL -> {
                    // Throws if any check fails, so Complete is never emitted for a file that did
                    // not pass verification.
                    verifyDownloadedApk(outputFile, info)
                    emit(ApkDownloadState.Progress(100))
                    emit(ApkDownloadState.Complete(outputFile.absolutePath))
                    return@flow
                }

                DownloadManager.STATUS_FAILED -> {
                    // A failed download deletes any partial file and its stored record before
                    // reporting the user-facing message.
                    outputFile.delete()
                    preferencesStore.clearDownload()
                    emit(ApkDownloadState.Failed("De download is mislukt."))
                    return@flow
                }
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The authority is the package name plus ".provider". FileProvider.getUriForFile throws
     * IllegalArgumentException if the path is not covered by the provider's configured paths.
     */
    fun apkUriFor(path: String): Uri {
        return FileProvider.getUriForFile(
            appContext,
            "${appContext.packageName}.provider",
            File(path)
        )
    }

    private fun queryDownload(downloadId: Long): DownloadQueryState {
        val query = DownloadManager.Query().setFilterById(downloadId)
        // A null cursor, or one with no row (for example a download that was removed), is reported
        // as STATUS_FAILED so the polling loop ends.
        val cursor = downloadManager.query(query)
            ?: return DownloadQueryState(DownloadManager.STATUS_FAILED, 0)
        cursor.use { cursor ->
            if (!cursor.moveToFirst()) {
                return DownloadQueryState(DownloadManager.STATUS_FAILED, 0)
            }

            val status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
            val downloadedBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            val totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            // Capped at 99 so that 100 is only reported after verification.
            val progress = if (totalBytes > 0) {
                ((downloadedBytes * 100L) / totalBytes).coerceIn(0, 99).toInt()
            } else {
                0
            }
            return DownloadQueryState(status = status, progress = progress)
        }
    }

    private fun validateDownloadUrl(uri: Uri) {
        // The host is lowercased with a fixed locale. A missing host becomes empty and matches no
        // entry.
        val host = uri.host?.lowercase(Locale.US).orEmpty()
        // Accepts the official hosts and any of their subdomains, over HTTPS only.
        if (uri.scheme != "https" || OFFICIAL_APK_HOSTS.none { host == it || host.endsWith(".$it") }) {
            throw IllegalStateException("Deze update lijkt niet geldig. Probeer het later opnieuw.")
        }
    }

    private fun verifyDownloadedApk(file: File, info: AppUpdateInfo) {
        if (!file.exists() || !file.isFile) {
            throw IllegalStateException("De update kon niet worden gecontroleerd.")
        }

        // A missing or non-positive size skips the size check; the hash check below is never
        // skipped.
        val expectedSize = info.apkSizeBytes
        if (expectedSize != null && expectedSize > 0 && file.length() != expectedSize) {
            file.delete()
            throw IllegalStateException("Deze update lijkt niet geldig. Probeer het later opnieuw.")
        }

        val expectedSha256 = normalizeSha256(info.apkSha256.orEmpty())
        val actualSha256 = sha256(file)
        // A blank expected hash is treated as a mismatch. The actual hash is lowercase hex, which
        // matches the normalized form.
        if (expectedSha256.isBlank() || actualSha256 != expectedSha256) {
            file.delete()
            throw IllegalStateException("Deze update lijkt niet geldig. Probeer het later opnieuw.")
        }

        val packageManager = appContext.packageManager
        // A null result means the file could not be parsed as a package.
        val updatePackageInfo = archivePackageInfo(packageManager, file.absolutePath)
            ?: run {
                file.delete()
                throw IllegalStateException("De update kon niet worden gecontroleerd.")
            }

        // The parsed package must carry this exact name and the name from the update info. Its
        // version code must equal latestVersionCode and be greater than 15.
        if (
            updatePackageInfo.packageName != "com.daltalix.nativeapp" ||
            updatePackageInfo.packageName != info.packageName ||
            updatePackageInfo.versionCodeLong() != info.latestVersionCode.toLong() ||
            updatePackageInfo.versionCodeLong() <= 15L
        ) {
            file.delete()
            throw IllegalStateException("Deze update lijkt niet geldig. Probeer het later opnieuw.")
        }

        if (!hasMatchingSigningCertificate(packageManager, updatePackageInfo)) {
            file.delete()
            throw IllegalStateException("Deze update lijkt niet geldig. Probeer het later opnieuw.")
        }
    }

    private fun PackageInfo.versionCodeLong(): Long {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            longVersionCode
        } else {
            @Suppress("DEPRECATION")
            versionCode.toLong()
        }
    }

    /**
     * The file name includes the version code, so each version gets its own path inside an
     * "updates" folder. The cache directory is used when external storage is unavailable.
     */
    private fun updateApkFile(versionCode: Int): File {
        val root = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: appContext.cacheDir
        return File(File(root, "updates"), "wroko-$versionCode.apk")
    }

    private fun cleanupOldUpdates(except: File) {
        // listFiles returns null when the folder does not exist yet, so nothing is deleted on a
        // first download. The extension match ignores case.
        except.parentFile?.listFiles()
            ?.filter { it.extension.equals("apk", ignoreCase = true) && it.absolutePath != except.absolutePath }
            ?.forEach { it.delete() }
    }

    private fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            while (true) {
                val read = input.read(buffer)
                // read returns -1 at end of stream.
                if (read <= 0) break
                digest.update(buffer, 0, read)
            }
        }
        // %02x formats each byte as two lowercase hex digits, negative bytes included, giving 64
        // characters.
        return digest.digest().joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    private fun normalizeSha256(value: String): String {
        // Example: " AB:CD ef " becomes "abcdef", so colon- or space-separated hashes compare
        // equal to the computed form.
        return value.trim().lowercase(Locale.US).replace(":", "").replace(" ", "")
    }

    @Suppress("DEPRECATION")
    private fun archivePackageInfo(packageManager: PackageManager, path: String): PackageInfo? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageArchiveInfo(
                path,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
            )
        } else {
            // Android 8 ignores GET_SIGNING_CERTIFICATES; only GET_SIGNATURES fills the signatures
            // that signingCertificateDigests reads there. The same holds for the installed app.
            packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES)
        }
    }

    @Suppress("DEPRECATION")
    private fun installedPackageInfo(packageManager: PackageManager, packageName: String): PackageInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
            )
        } else {
            packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES)
        }
    }

    private fun hasMatchingSigningCertificate(
        packageManager: PackageManager,
        updatePackageInfo: PackageInfo
    ): Boolean {
        val installedPackageInfo = installedPackageInfo(packageManager, "com.daltalix.nativeapp")
        val installedCertificates = signingCertificateDigests(installedPackageInfo)
        val updateCertificates = signingCertificateDigests(updatePackageInfo)
        // Passes if any digest from the update is among the installed app's digests. An installed
        // app with no readable certificates always fails.
        return installedCertificates.isNotEmpty() && updateCertificates.any { it in installedCertificates }
    }

    @Suppress("DEPRECATION")
    private fun signingCertificateDigests(packageInfo: PackageInfo): Set<String> {
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val signingInfo = packageInfo.signingInfo ?: return emptySet()
            // With one signer, the certificate history includes rotated earlier certificates, so
            // an update signed along the same lineage can still match.
            if (signingInfo.hasMultipleSigners()) {
                signingInfo.apkContentsSigners
            } else {
                signingInfo.signingCertificateHistory
            }
        } else {
            packageInfo.signatures
        } ?: return emptySet()

        val digest = MessageDigest.getInstance("SHA-256")
        // digest() resets the MessageDigest after each call, so one instance can hash every
        // signature. Duplicates collapse in the set.
        return signatures.map { signature ->
            digest.digest(signature.toByteArray())
                .joinToString(separator = "") { byte -> "%02x".format(byte) }
        }.toSet()
    }

    /**
     * status holds a DownloadManager STATUS_ constant; progress ranges from 0 to 99.
     */
    private data class DownloadQueryState(
        val status: Int,
        val progress: Int
    )

    private companion object {
        const val APK_MIME_TYPE = "application/vnd.android.package-archive"
        const val PROGRESS_POLL_INTERVAL_MILLIS = 500L
        val OFFICIAL_APK_HOSTS = setOf("updates.example", "mirror.example")
    }
}
