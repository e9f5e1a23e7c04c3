/*
 * Gson shape of a timeline entry with every field nullable and defaulting to null, so JSON keys
 * that are absent leave nulls.
 */
package com.daltalix.nativeapp.professional.customers

import com.google.gson.annotations.SerializedName

/**
 * The id can also come from "uid" or "reference", and dateLabel from "created_at" or "date"; type
 * stays a raw String here.
 */
data class CustomerTimelineItemDto(
    @SerializedName(value = "id", alternate = ["uid", "reference"])
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val subtitle: String? = null,
    @SerializedName(value = "date_label", alternate = ["created_at", "date"])
    val dateLabel: String? = null,
    @SerializedName("amount_label")
    val amountLabel: String? = null,
    @SerializedName("status_label")
    val statusLabel: String? = null
)
