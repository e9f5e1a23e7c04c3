/*
 * Persists drafts per key in one private SharedPreferences file, as Gson JSON encrypted with an
 * AES/GCM key that is created in the Android Keystore on first use. save only schedules a write on
 * a shared daemon thread, and a newer save for the same key replaces the older one. load and flush
 * run the key's pending write on the calling thread before anything else, and flushAll does the
 * same for every key. Stored values that fail to decrypt or parse are deleted and read as absent.
 */
package com.daltalix.nativeapp.data

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.core.content.edit
import com.google.gson.Gson
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Stores form drafts as JSON, encrypted with an AES/GCM key held in the Android Keystore.
 * Writes are debounced per key on a background thread.
 */
class FormDraftStore(context: Context) {
    companion object {
        const val PREFS_NAME = "daltalix_form_drafts_v1"

        private const val KEY_ALIAS = "daltalix_form_drafts_aes_v1"
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"
        private const val GCM_TAG_BITS = 128
        private const val ENCRYPTED_PREFIX = "enc-v2."
        private const val WRITE_DEBOUNCE_MILLIS = 350L

        /**
         * One thread shared by all instances runs the scheduled writes one at a time; as a daemon
         * it does not keep the process alive.
         */
        private val writer = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "daltalix-form-drafts").apply { isDaemon = true }
        }
        private val pendingLock = Any()
        /**
         * Maps each key to its latest unfinished write; being in the companion, every instance
         * sees the same entries, always guarded by pendingLock.
         */
        private val pendingWrites = linkedMapOf<String, PendingWrite>()

        fun flushAll() {
            // Copies the entries under the lock, because each write removes its own entry from the
            // map.
            val pending = synchronized(pendingLock) { pendingWrites.values.toList() }
            pending.forEach {
                it.future.cancel(false)
                it.write()
            }
        }
    }

    private val prefs = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    fun <T : Any> load(key: String, type: Class<T>): T? {
        // Commit any pending write for this key before reading it.
        flush(key)
        val encrypted = prefs.getString(key, null) ?: return null

        // decrypt throws on a bad format, a different key or a failed GCM tag check; the
        // unreadable value is then removed so later loads do not retry it.
        val payload = runCatching { decrypt(encrypted) }.getOrNull()
        if (payload == null) {
            clear(key)
            return null
        }

        // Upgrade legacy plaintext drafts to the encrypted format without requiring user action.
        if (!encrypted.startsWith(ENCRYPTED_PREFIX)) {
            // The re-encryption goes through the normal debounce, so the plaintext stays stored
            // until that write commits, and a save in between replaces it.
            scheduleWrite(key, payload, alreadySerialized = true)
        }

        // If Gson throws or yields null, the entry is removed as well.
        return runCatching { gson.fromJson(payload, type) }.getOrNull().also {
            if (it == null) clear(key)
        }
    }

    fun save(key: String, value: Any) {
        scheduleWrite(key, value, alreadySerialized = false)
    }

    fun clear(key: String) {
        // A write already running will then find its entry gone and skip the commit, so a cleared
        // draft is not written back.
        synchronized(pendingLock) {
            pendingWrites.remove(key)?.future?.cancel(false)
        }
        prefs.edit { remove(key) }
    }

    /**
     * Also true for a draft that is still only pending and not yet in prefs.
     */
    fun contains(key: String): Boolean =
        synchronized(pendingLock) { pendingWrites.containsKey(key) } || prefs.contains(key)

    /**
     * Encrypts and commits synchronously on the calling thread; with nothing pending it returns at
     * once.
     */
    fun flush(key: String) {
        val pending = synchronized(pendingLock) { pendingWrites[key] } ?: return
        pending.future.cancel(false)
        pending.write()
    }

    // Persist the latest snapshot after a short quiet period, replacing any
    // write still pending for the same key. A write only commits if it is
    // still the current pending write for its key.
    private fun scheduleWrite(key: String, value: Any, alreadySerialized: Boolean) {
        // Read only while pendingLock is held, and the lock is held until it is assigned, so the
        // scheduled write never sees it uninitialised.
        lateinit var pending: PendingWrite
        fun write() {
            // JSON conversion and encryption run before taking the lock, so other threads do not
            // wait on them.
            val payload = if (alreadySerialized) value as String else gson.toJson(value)
            val encrypted = encrypt(payload)
            synchronized(pendingLock) {
                // A newer save, a clear or an earlier run of this same write has replaced or
                // removed the entry; committing would overwrite newer data or bring back a cleared
                // draft.
                if (pendingWrites[key] !== pending) return
                // commit = true writes synchronously, so the value is on disk before the entry is
                // removed.
                prefs.edit(commit = true) { putString(key, encrypted) }
                pendingWrites.remove(key)
            }
        }
        synchronized(pendingLock) {
            // Example: saves at 0 ms and 200 ms for one key cancel the first future, so only the
            // second value is written, at about 550 ms.
            pendingWrites.remove(key)?.future?.cancel(false)
            val future = writer.schedule(
                Runnable { write() },
                WRITE_DEBOUNCE_MILLIS,
                TimeUnit.MILLISECONDS,
            )
            pending = PendingWrite(::write, future)
            pendingWrites[key] = pending
        }
    }

    private data class PendingWrite(
        val write: () -> Unit,
        val future: ScheduledFuture<*>,
    )

    private fun encrypt(value: String): String {
        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
        /**
         * The key requires randomized encryption, so the provider picks a fresh IV here; cipher.iv
         * reads it back below.
         */
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val encrypted = cipher.doFinal(value.toByteArray(StandardCharsets.UTF_8))
        /**
         * Format is the prefix, Base64 IV, a dot, then Base64 ciphertext with the GCM tag appended
         * by doFinal.
         */
        return buildString {
            append(ENCRYPTED_PREFIX)
            append(Base64.encodeToString(cipher.iv, Base64.NO_WRAP))
            append('.')
            append(Base64.encodeToString(encrypted, Base64.NO_WRAP))
        }
    }

    private fun decrypt(value: String): String {
        if (!value.startsWith(ENCRYPTED_PREFIX)) return value // migration-only input path
        val payload = value.removePrefix(ENCRYPTED_PREFIX)
        val separator = payload.indexOf('.')
        // Both parts must be non-empty: for payload "AAA.BBB" the separator is 3, between 0 and
        // lastIndex 6.
        require(separator > 0 && separator < payload.lastIndex)
        val iv = Base64.decode(payload.substring(0, separator), Base64.NO_WRAP)
        val encrypted = Base64.decode(payload.substring(separator + 1), Base64.NO_WRAP)
        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
        // The tag length matches encrypt; doFinal throws if the ciphertext or tag was altered or
        // the key differs.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(GCM_TAG_BITS, iv))
        return cipher.doFinal(encrypted).toString(StandardCharsets.UTF_8)
    }

    private fun secretKey(): SecretKey {
        // The keystore is loaded on every call; the key is generated once under KEY_ALIAS and
        // reused afterwards.
        val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
        (keyStore.getKey(KEY_ALIAS, null) as? SecretKey)?.let { return it }

        // When the alias is missing a new key is made, so values encrypted with any earlier key
        // fail decryption and load deletes them.
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            ANDROID_KEYSTORE,
        )
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .build(),
        )
        return keyGenerator.generateKey()
    }
}
