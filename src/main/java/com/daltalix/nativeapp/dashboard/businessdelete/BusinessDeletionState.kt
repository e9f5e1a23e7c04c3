/*
 * Six deletion states, including an UNKNOWN value, as a closed enum.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

enum class BusinessDeletionState {
    NONE,
    PENDING_DELETION,
    CANCELLED,
    FINALIZED,
    DELETED,
    UNKNOWN,
}
