/*
 * Gson model for a single-note reply; success also reads from "ok", and the note from "data" or
 * "note".
 */
package com.daltalix.nativeapp.professional.notes

import com.google.gson.annotations.SerializedName

data class ProfessionalNoteResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val message: String? = null,
    @SerializedName(value = "data", alternate = ["note"]) val data: CustomerNoteDto? = null,
)
