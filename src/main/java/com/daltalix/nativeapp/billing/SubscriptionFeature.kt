/*
 * Names the four gated features that professionalFeatureLockMessage picks lock text for.
 */
package com.daltalix.nativeapp.billing

enum class SubscriptionFeature {
    Calendar,
    CustomerRegister,
    CustomerNotes,
    SalesInsights
}
