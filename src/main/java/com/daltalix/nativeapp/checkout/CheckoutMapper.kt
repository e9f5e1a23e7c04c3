/*
 * Turns a checkout response into a CheckoutResult. Blank strings become null or fixed defaults.
 * When the response has no orders, one placeholder order is built from the request items. Orders
 * are grouped by business. Currency totals and counts come from the response summary when it has
 * them; otherwise they are computed from the orders.
 */
package com.daltalix.nativeapp.checkout

import com.daltalix.nativeapp.data.model.CheckoutItemRequest
import com.daltalix.nativeapp.data.model.CheckoutResponse

/**
 * fallbackItems is read only when the response's orders list is null or empty.
 */
fun CheckoutResponse.toCheckoutResult(fallbackItems: List<CheckoutItemRequest>): CheckoutResult {
    val orders = orders.orEmpty().map { order ->
        CheckoutOrder(
            purchaseUid = order.purchaseUid.takeUnless { it.isNullOrBlank() },
            itemId = order.itemId.takeUnless { it.isNullOrBlank() },
            itemTitle = order.itemTitle.takeUnless { it.isNullOrBlank() } ?: "Bestelling",
            quantity = order.quantity ?: 1,
            unitPrice = order.unitPrice,
            totalAmount = order.totalAmount,
            currency = order.currency.takeUnless { it.isNullOrBlank() } ?: "SRD",
            status = order.status,
            businessId = order.businessId.takeUnless { it.isNullOrBlank() },
            businessName = order.businessName.takeUnless { it.isNullOrBlank() } ?: "Onderneming",
        )
    }.ifEmpty {
        // A null list and an empty list both end up here and yield exactly one placeholder order.
        legacyCheckoutOrders(fallbackItems)
    }

    // The key joins the business id (empty when null) with the trimmed name, so null ids with
    // names "A" and "A " share the key "|A". The same id with different names gives separate
    // groups. Groups keep the order in which their keys first appear.
    val groupedOrders = orders
        .groupBy { listOf(it.businessId.orEmpty(), it.businessName.trim()).joinToString("|") }
        .map { (_, groupedItems) ->
            val first = groupedItems.first()
            // Id and untrimmed name come from the group's first order.
            CheckoutBusinessGroup(
                businessId = first.businessId,
                businessName = first.businessName,
                orders = groupedItems,
            )
        }

    val responseSummary = summary
    // Entries with a blank currency or a null total are dropped.
    val rawTotals = responseSummary?.totalsByCurrency.orEmpty()
        .mapNotNull { total ->
            val currency = total.currency.takeUnless { it.isNullOrBlank() } ?: return@mapNotNull null
            val amount = total.total ?: return@mapNotNull null
            CheckoutCurrencyTotal(currency = currency, total = amount)
        }

    // This runs only when no usable summary total is left. Null amounts are skipped: SRD orders of
    // 10.0, null and 5.0 give 15.0. A currency whose amounts are all null gets no entry.
    val totals = rawTotals.ifEmpty {
        orders
            .groupBy { it.currency }
            .mapNotNull { (currency, groupedItems) ->
                val total = groupedItems.mapNotNull { it.totalAmount }.sum().takeIf { groupedItems.any { order -> order.totalAmount != null } }
                total?.let { CheckoutCurrencyTotal(currency = currency, total = it) }
            }
    }

    return CheckoutResult(
        contact = contact?.let { contact ->
            CheckoutContact(name = contact.name, email = contact.email, phone = contact.phone)
        },
        orders = orders,
        summary = CheckoutSummary(
            totalsByCurrency = totals,
            businessCount = responseSummary?.businessCount ?: groupedOrders.size,
            orderCount = responseSummary?.orderCount ?: orders.size,
        ),
        businessGroups = groupedOrders,
        message = message,
    )
}

private fun CheckoutResponse.legacyCheckoutOrders(fallbackItems: List<CheckoutItemRequest>): List<CheckoutOrder> {
    // This is set only when exactly one distinct non-blank id exists. None, or two different ids,
    // gives null.
    val sharedBusinessId = fallbackItems.mapNotNull { it.businessId.takeUnless { id -> id.isNullOrBlank() } }.distinct().singleOrNull()
    val firstItemId = fallbackItems.firstOrNull()?.itemId

    return listOf(
        CheckoutOrder(
            purchaseUid = orderUid.takeUnless { it.isNullOrBlank() },
            itemId = firstItemId,
            itemTitle = "Bestelling",
            quantity = fallbackItems.sumOf { it.quantity }.coerceAtLeast(1),
            unitPrice = null,
            totalAmount = null,
            currency = "SRD",
            status = "pending",
            businessId = sharedBusinessId,
            businessName = "Onderneming",
        ),
    )
}
