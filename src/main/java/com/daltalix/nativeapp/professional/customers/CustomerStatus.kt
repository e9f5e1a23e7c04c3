/*
 * Fixed set of four states a customer can be in.
 */
package com.daltalix.nativeapp.professional.customers

enum class CustomerStatus {
    NEW,
    ACTIVE,
    FOLLOW_UP,
    INACTIVE
}
