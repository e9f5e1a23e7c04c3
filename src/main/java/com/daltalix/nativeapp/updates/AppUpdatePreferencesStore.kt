/*
 * Keeps app-update bookkeeping in a preferences DataStore: the last check time, the last prompted
 * version, an ignored version, and a pending download's id and APK path. Reads come from a mapped
 * Flow that fills unset keys with zero or null. Each write runs as one atomic edit.
 */
package com.daltalix.nativeapp.updates

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AppUpdatePreferencesStore(context: Context) {
    /**
     * Using applicationContext keeps no Activity alive, and the delegate gives the same store for
     * any context.
     */
    private val dataStore = context.applicationContext.appUpdateDataStore

    /**
     * Emits a new snapshot on every change; missing numeric keys read as 0, so 0 stands for never
     * checked or nothing ignored, and a missing path reads as null.
     */
    val preferences: Flow<AppUpdatePreferences> = dataStore.data.map { preferences ->
        AppUpdatePreferences(
            lastUpdateCheckTime = preferences[LAST_UPDATE_CHECK_TIME] ?: 0L,
            lastPromptedVersionCode = preferences[LAST_PROMPTED_VERSION_CODE] ?: 0,
            ignoredVersionCode = preferences[IGNORED_VERSION_CODE] ?: 0,
            downloadId = preferences[DOWNLOAD_ID] ?: 0L,
            downloadedApkPath = preferences[DOWNLOADED_APK_PATH]
        )
    }

    /**
     * Suspends until the first snapshot, giving a one-off read instead of a stream.
     */
    suspend fun current(): AppUpdatePreferences = preferences.first()

    /**
     * Both keys are set in one edit, so the default versionCode of 0 overwrites any earlier
     * prompted version.
     */
    suspend fun markChecked(timestampMillis: Long = System.currentTimeMillis(), versionCode: Int = 0) {
        dataStore.edit {
            it[LAST_UPDATE_CHECK_TIME] = timestampMillis
            it[LAST_PROMPTED_VERSION_CODE] = versionCode
        }
    }

    suspend fun ignoreVersion(versionCode: Int) {
        dataStore.edit { it[IGNORED_VERSION_CODE] = versionCode }
    }

    /**
     * Id and path are written together, and clearDownload removes both.
     */
    suspend fun saveDownload(downloadId: Long, apkPath: String) {
        dataStore.edit {
            it[DOWNLOAD_ID] = downloadId
            it[DOWNLOADED_APK_PATH] = apkPath
        }
    }

    /**
     * After removal the next snapshot reports downloadId 0 and a null path.
     */
    suspend fun clearDownload() {
        dataStore.edit {
            it.remove(DOWNLOAD_ID)
            it.remove(DOWNLOADED_APK_PATH)
        }
    }

    private companion object {
        val LAST_UPDATE_CHECK_TIME = longPreferencesKey("last_update_check_time")
        val LAST_PROMPTED_VERSION_CODE = intPreferencesKey("last_prompted_version_code")
        val IGNORED_VERSION_CODE = intPreferencesKey("ignored_version_code")
        val DOWNLOAD_ID = longPreferencesKey("download_id")
        val DOWNLOADED_APK_PATH = stringPreferencesKey("downloaded_apk_path")
    }
}
