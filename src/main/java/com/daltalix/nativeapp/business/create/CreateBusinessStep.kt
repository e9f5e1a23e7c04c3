/*
 * Ordered steps of business creation, and the start screen's stepper shows START.
 */
package com.daltalix.nativeapp.business.create

enum class CreateBusinessStep {
    START,
    BUSINESS_INFO,
    PLAN,
    PREVIEW,
    FINISH
}
