/*
 * Decides whether a business can still be managed. It rejects frozen, deleted and deactivated
 * businesses first, then checks the subscription status.
 */
package com.daltalix.nativeapp.data.model

import com.daltalix.nativeapp.billing.SubscriptionStatus

fun Business.isActiveForManagement(): Boolean {
    if (isFrozen) return false
    val removalState = deletionStatus?.trim()?.lowercase().orEmpty()
    if (removalState in setOf("pending_deletion", "finalized", "deleted")) return false
    val lifecycleState = status?.trim()?.lowercase().orEmpty()
    if (lifecycleState in setOf("inactive", "disabled", "frozen", "deleted")) return false
    // A null or blank subscription status counts as manageable. Otherwise only ACTIVE or
    // PENDING_VERIFICATION passes.
    if (subscriptionStatus.isNullOrBlank()) return true
    return SubscriptionStatus.from(subscriptionStatus) in setOf(
        SubscriptionStatus.ACTIVE,
        SubscriptionStatus.PENDING_VERIFICATION,
    )
}
