/*
 * Delete body: Gson writes productUid as product_uid, while id keeps its name.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

data class DeleteShopItemRequest(
    @SerializedName("product_uid")
    val productUid: String,
    val id: String? = null,
)
