/*
 * Screen to open after business creation; UNKNOWN covers unrecognized server values.
 */
package com.daltalix.nativeapp.business.create

enum class CreateBusinessNextAction {
    OPEN_DASHBOARD,
    OPEN_BILLING,
    OPEN_VERIFICATION,
    OPEN_BILLING_OR_VERIFICATION,
    UNKNOWN,
}
