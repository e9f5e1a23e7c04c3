package com.daltalix.nativeapp.dashboard.businessprofile

/**
 * Photo size limit: 10 × 1024 × 1024 = 10,485,760 bytes (10 MiB).
 */
private const val BUSINESS_PHOTO_MAX_BYTES = 10 * 1024 * 1024
