package com.daltalix.nativeapp.data

import com.daltalix.nativeapp.data.model.ShopItem
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun DaltalixRepository.createShopItem(
    title: String,
    description: String,
    price: String,
    currency: String,
    itemType: String,
    productSector: String?,
    productCategory: String?,
    serviceSector: String?,
    serviceCategory: String?,
    businessId: String?,
    imagePart: MultipartBody.Part?
): ShopItem {
    // Wraps a plain string as a text/plain multipart field so it can travel alongside the optional
    // image part.
    fun String.asPart(): RequestBody = toRequestBody("text/plain".toMediaType())
    val response = api.createShopItem(
        title = title.asPart(),
        description = description.asPart(),
        price = price.asPart(),
        currency = currency.uppercase(Locale.US).asPart(),
        itemType = itemType.lowercase(Locale.US).asPart(),
        productSector = productSector?.asPart(),
        productCategory = productCategory?.asPart(),
        serviceSector = serviceSector?.asPart(),
        serviceCategory = serviceCategory?.asPart(),
        businessId = businessId?.asPart(),
        image = imagePart
    )
    val item = response.item
    // Any failure, including an ok response with no item, throws IllegalStateException with the
    // server message or a fixed fallback.
    if (!response.ok || item == null) {
        error(response.message ?: "Kon item niet aanmaken")
    }
    return item
}
