/*
 * Pairs a stored key with its fingerprint; data class equality compares both values.
 */
package com.daltalix.nativeapp.data

data class StoredSubmissionKey(
    val key: String,
    val fingerprint: String
)
