/*
 * Gson model for a note-list reply: success also reads from "ok", the list from "data", "notes" or
 * "items", with optional pagination alongside.
 */
package com.daltalix.nativeapp.professional.notes

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.professional.customers.ProfessionalPageDto

data class ProfessionalNotesResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val message: String? = null,
    @SerializedName(value = "data", alternate = ["notes", "items"]) val data: List<CustomerNoteDto>? = null,
    val pagination: ProfessionalPageDto? = null,
)
