package com.daltalix.nativeapp.dashboard.billing

/**
 * 5 * 1024 * 1024 = 5,242,880 bytes; the L suffix keeps the value a Long.
 */
private const val MAX_PROOF_BYTES = 5 * 1024 * 1024L
