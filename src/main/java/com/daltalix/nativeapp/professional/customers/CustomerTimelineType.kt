/*
 * Five kinds of timeline entry, the typed counterpart of the DTO's type string.
 */
package com.daltalix.nativeapp.professional.customers

enum class CustomerTimelineType {
    ORDER,
    BOOKING,
    MESSAGE,
    APPOINTMENT,
    NOTE
}
