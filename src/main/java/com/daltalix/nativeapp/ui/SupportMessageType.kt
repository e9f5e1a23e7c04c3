/*
 * Two support message kinds, each carrying its API value and a Dutch title and subject.
 */
package com.daltalix.nativeapp.ui

enum class SupportMessageType(
    val apiValue: String,
    val title: String,
    val subject: String,
) {
    Contact("contact", "Contactverzoek vanuit de Daltalix app", "Contact met Daltalix"),
    Report("report", "Probleemrapport vanuit de Daltalix app", "Probleem rapporteren - Daltalix app"),
}
