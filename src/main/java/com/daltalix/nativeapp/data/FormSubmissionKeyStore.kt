/*
 * Hands out a random UUID per form that stays the same while the payload fingerprint is unchanged,
 * keeping it with the SHA-256 hex of that fingerprint in an encrypted FormDraftStore under
 * "submission:" plus the form key. A different fingerprint, a blank saved key or a cleared entry
 * yields a new UUID that replaces the stored one.
 */
package com.daltalix.nativeapp.data

import android.content.Context
import java.security.MessageDigest
import java.util.UUID

/**
 * Keeps a form's submission key, reused while the payload fingerprint stays the same,
 * until it is cleared.
 */
class FormSubmissionKeyStore(context: Context) {
    private val drafts = FormDraftStore(context)

    fun getOrCreate(formKey: String, payloadFingerprint: String): String {
        val storageKey = storageKey(formKey)
        val fingerprint = sha256(payloadFingerprint)
        val saved = drafts.load(storageKey, StoredSubmissionKey::class.java)
        if (saved != null && saved.fingerprint == fingerprint && saved.key.isNotBlank()) {
            return saved.key
        }
        return UUID.randomUUID().toString().also {
            drafts.save(storageKey, StoredSubmissionKey(it, fingerprint))
            // save is debounced, so this commits the new key before it is returned.
            drafts.flush(storageKey)
        }
    }

    fun clear(formKey: String) = drafts.clear(storageKey(formKey))

    private fun storageKey(formKey: String) = "submission:$formKey"

    private fun sha256(value: String) = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray())
        .joinToString("") { "%02x".format(it) }
}
