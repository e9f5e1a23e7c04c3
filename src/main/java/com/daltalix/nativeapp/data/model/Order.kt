/*
 * Holds one order read from JSON by Gson, accepting several key spellings per field so that
 * payloads with different naming all fill the same properties. Every property is nullable with a
 * null default, so a key missing from the payload leaves its property null instead of failing the
 * parse. Nested seller details and line items are parsed into Business and OrderItem.
 */
package com.daltalix.nativeapp.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson matches each annotated property by its value name or any alternate when reading, but writes
 * only the value name, so an order read from "total" serializes back as "total_amount". If one
 * payload holds two matching keys, such as both "price" and "unit_price", the one processed last
 * wins. currency and business have no annotation and match only their own property names. Because
 * every constructor parameter has a default, Kotlin also generates a no-argument constructor that
 * Gson can use.
 */
data class Order(
    @SerializedName(value = "id", alternate = ["order_id"])
    val id: String? = null,

    @SerializedName(value = "order_uid", alternate = ["uid", "order_number", "reference", "purchase_uid"])
    val orderUid: String? = null,

    @SerializedName(value = "title", alternate = ["item_title", "product_title", "service_label"])
    val title: String? = null,

    @SerializedName(value = "status", alternate = ["payment_status"])
    val status: String? = null,

    @SerializedName(value = "quantity", alternate = ["qty", "aantal", "count", "aantal_stuks"])
    val quantity: Int? = null,

    @SerializedName(value = "unit_price", alternate = ["price", "prijs_per_stuk"])
    val unitPrice: Double? = null,

    @SerializedName(value = "total_amount", alternate = ["total", "amount", "grand_total"])
    val totalAmount: Double? = null,

    val currency: String? = null,

    @SerializedName(value = "created_at", alternate = ["date", "created"])
    val createdAt: String? = null,

    @SerializedName(value = "buyer_name", alternate = ["customer_name", "full_name", "name"])
    val buyerName: String? = null,

    @SerializedName(value = "buyer_email", alternate = ["customer_email", "email"])
    val buyerEmail: String? = null,

    @SerializedName(value = "buyer_phone", alternate = ["customer_phone", "phone"])
    val buyerPhone: String? = null,

    @SerializedName(value = "buyer_address", alternate = ["customer_address", "address"])
    val buyerAddress: String? = null,

    @SerializedName("buyer_has_account")
    val buyerHasAccount: Boolean? = null,

    @SerializedName(value = "business_id", alternate = ["business_uid", "onderneming_id"])
    val businessId: String? = null,

    @SerializedName(value = "business_name", alternate = ["seller_name", "company_name", "store_name", "onderneming_naam"])
    val businessName: String? = null,

    @SerializedName(value = "business_type", alternate = ["seller_type", "company_type"])
    val businessType: String? = null,

    @SerializedName(value = "business_address", alternate = ["seller_address", "company_address"])
    val businessAddress: String? = null,

    @SerializedName(value = "business_phone", alternate = ["seller_phone", "company_phone"])
    val businessPhone: String? = null,

    @SerializedName(value = "business_email", alternate = ["seller_email", "company_email"])
    val businessEmail: String? = null,

    @SerializedName(value = "order_type", alternate = ["type", "kind"])
    val orderType: String? = null,

    val business: Business? = null,

    @SerializedName(value = "items", alternate = ["order_items", "products"])
    val items: List<OrderItem>? = null
)
