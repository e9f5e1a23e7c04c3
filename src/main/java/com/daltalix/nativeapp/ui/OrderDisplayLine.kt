/*
 * Immutable record of one order item prepared for display, with its quantity, prices, currency and
 * the business it came from.
 */
package com.daltalix.nativeapp.ui

import com.daltalix.nativeapp.data.model.Business

internal data class OrderDisplayLine(
    val title: String,
    val businessName: String,
    val imageUrl: String?,
    val quantity: Int,
    val unitPrice: Double?,
    val lineTotal: Double?,
    val currency: String,
    val business: Business?,
    val businessId: String?,
    val businessType: String?,
    val businessAddress: String?,
    val businessPhone: String?,
    val businessEmail: String?,
)
