/*
 * Gson model of the receipts reply; success may also arrive under the key "ok", and a missing flag
 * stays false, which counts as failure.
 */
package com.daltalix.nativeapp.profile.receipts

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.data.paging.NumberedPaginationDto

data class ReceiptsResponse(
    @SerializedName(value = "success", alternate = ["ok"]) val success: Boolean = false,
    val data: List<ReceiptDto>? = null,
    val pagination: NumberedPaginationDto? = null,
    val message: String? = null
)
