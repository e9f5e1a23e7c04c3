/*
 * Sends this device's push token to the backend. refreshAndRegister asks Firebase for the current
 * token and forwards it to registerKnownToken. registerKnownToken uploads it on a shared
 * background scope, and only when a saved session exists.
 */
package com.daltalix.nativeapp.util

import android.content.Context
import android.os.Build
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.daltalix.nativeapp.data.SessionStore
import com.daltalix.nativeapp.data.DaltalixRepository
import com.daltalix.nativeapp.data.remote.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object PushTokenRegistrar {
    /**
     * SupervisorJob keeps one failed registration from cancelling later launches on the same
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun refreshAndRegister(context: Context) {
        val appContext = context.applicationContext
        // If Firebase cannot be initialised or obtained, the method returns without registering
        // anything.
        val firebase = runCatching {
            FirebaseApp.initializeApp(appContext)
            FirebaseMessaging.getInstance()
        }.getOrNull() ?: return
        firebase.token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) return@addOnCompleteListener
                // Failed tasks and null or blank tokens are ignored.
                val token = task.result?.takeIf { it.isNotBlank() } ?: return@addOnCompleteListener
                registerKnownToken(appContext!!, token)
            }
    }

    fun registerKnownToken(context: Context, token: String) {
        val appContext = context.applicationContext
        scope.launch {
            // Without a saved session nothing is sent.
            val session = SessionStore(appContext!!).load() ?: return@launch
            // The session token is set before the repository call that sends the push token.
            ApiClient.setAuthToken(session.token)
            // trim drops the leftover space when one part is empty; e.g. an empty model gives just
            // the manufacturer.
            val device = listOf(Build.MANUFACTURER, Build.MODEL).joinToString(" ").trim()
            DaltalixRepository().registerPushToken(
                token,
                "1.1.4",
                device,
            )
        }
    }
}
