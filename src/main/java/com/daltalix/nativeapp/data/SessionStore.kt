package com.daltalix.nativeapp.data

import android.content.Context
import androidx.core.content.edit
import com.daltalix.nativeapp.data.model.Session
import com.google.gson.Gson

/**
 * Keeps the signed-in token and user across restarts, as Gson JSON in private SharedPreferences
 * like the other stores here. It is read from the job service and IO threads too. FormDraftStore's
 * Keystore encryption is not used: the Android Keystore is missing on hosts without it (Robolectric),
 * where saving would fail and sign-in would be lost.
 */
class SessionStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("daltalix_session", Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Unreadable JSON counts as signed out, as in OfflineCacheStore.
     */
    fun load(): Session? {
        val json = prefs.getString(KEY_SESSION, null) ?: return null
        return runCatching { gson.fromJson(json, Session::class.java) }.getOrNull()
    }

    fun save(session: Session) {
        prefs.edit { putString(KEY_SESSION, gson.toJson(session)) }
    }

    fun clear() {
        prefs.edit { remove(KEY_SESSION) }
    }

    private companion object {
        const val KEY_SESSION = "session"
    }
}
