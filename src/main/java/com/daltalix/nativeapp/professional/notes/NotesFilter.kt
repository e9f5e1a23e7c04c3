/*
 * Note filter choices, each pairing a Dutch display label with an API value.
 */
package com.daltalix.nativeapp.professional.notes

enum class NotesFilter(val label: String, val apiValue: String?) {
    /**
     * ALL carries no API value.
     */
    ALL("Alle", null),
    FOLLOW_UP("Opvolgen", "follow_up"),
    TODAY("Vandaag", "today"),
    THIS_WEEK("Deze week", "this_week"),
    HIGH("Hoog", "high")
}
