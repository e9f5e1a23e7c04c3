/*
 * Pairs a non-null list with a refresh interval defaulting to 7200 seconds, two hours.
 */
package com.daltalix.nativeapp.data.model

data class FeaturedEntrepreneursResult(
    val entrepreneurs: List<Entrepreneur>,
    val rotationSlot: String? = null,
    val refreshAfterSeconds: Long = 7200L,
    val isBackendFallback: Boolean = false
)
