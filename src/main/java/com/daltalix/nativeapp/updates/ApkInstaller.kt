/*
 * Uses the application context to check whether this app may install packages, open the per-app
 * unknown-sources settings screen, and hand an APK URI to the system installer. installApk does
 * not check the install permission itself.
 */
package com.daltalix.nativeapp.updates

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class ApkInstaller(context: Context) {
    /**
     * Holding the application context instead of the passed one avoids keeping an Activity alive.
     * It is also why both intents need FLAG_ACTIVITY_NEW_TASK, since they are started from a
     * non-Activity context.
     */
    private val appContext = context.applicationContext

    fun canRequestPackageInstalls(): Boolean {
        return appContext.packageManager.canRequestPackageInstalls()
    }

    fun openUnknownSourcesSettings() {
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
            // The package: URI scopes the settings screen to this app's own install-sources
            // toggle.
            data = Uri.parse("package:${appContext.packageName}")
        }
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        appContext.startActivity(intent)
    }

    fun installApk(uri: Uri) {
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read a content URI owned by this app.
        // Without it, the installer cannot open the file.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, APK_MIME_TYPE)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        appContext.startActivity(intent)
    }

    private companion object {
        const val APK_MIME_TYPE = "application/vnd.android.package-archive"
    }
}
