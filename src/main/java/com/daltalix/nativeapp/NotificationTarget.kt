/*
 * Holds a notification's routing fields, each nullable so any may be absent.
 */
package com.daltalix.nativeapp

internal data class NotificationTarget(
    val targetType: String?,
    val conversationUid: String?,
    val role: String?,
    val orderKey: String?,
    val businessId: String?,
    val itemId: String?
)
