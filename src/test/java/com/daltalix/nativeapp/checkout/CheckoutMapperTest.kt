/*
 * Checks toCheckoutResult, which turns a CheckoutResponse into a CheckoutResult. When the response
 * has orders, it groups them per business and sums the totals per currency. When it has none, it
 * builds a single order from the cart items passed in.
 */
package com.daltalix.nativeapp.checkout

import com.daltalix.nativeapp.data.model.CheckoutItemRequest
import com.daltalix.nativeapp.data.model.CheckoutOrderDto
import com.daltalix.nativeapp.data.model.CheckoutResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckoutMapperTest {
    @Test
    fun ordersAreGroupedPerBusinessAndTotalledPerCurrency() {
        // p2 has the same businessId as p1 but a padded name, and both orders still land in one
        // group named Bakker.
        val response = CheckoutResponse(
            ok = true,
            orders = listOf(
                CheckoutOrderDto(purchaseUid = "p1", itemTitle = "Brood", totalAmount = 10.0, currency = "SRD", businessId = "b1", businessName = "Bakker"),
                CheckoutOrderDto(purchaseUid = "p2", itemTitle = "Taart", totalAmount = 5.5, currency = "SRD", businessId = "b1", businessName = " Bakker "),
                CheckoutOrderDto(purchaseUid = "p3", itemTitle = "Knippen", totalAmount = 20.0, currency = "USD", businessId = "b2", businessName = "Kapper"),
            ),
        )

        val result = response.toCheckoutResult(emptyList())

        assertEquals(listOf("Bakker", "Kapper"), result.businessGroups.map { it.businessName })
        assertEquals(2, result.businessGroups.first().orders.size)
        // SRD sums to 10.0 + 5.5 = 15.5, and USD is the single order of 20.0.
        assertEquals(mapOf("SRD" to 15.5, "USD" to 20.0), result.summary.totalsByCurrency.associate { it.currency to it.total })
        // Two distinct businessIds make the result multi-business.
        assertTrue(result.isMultiBusiness)
    }

    @Test
    fun aResponseWithoutOrdersFallsBackToOneOrderFromTheCart() {
        val items = listOf(
            CheckoutItemRequest(productUid = "a", itemId = "1", businessId = "b1", quantity = 2),
            CheckoutItemRequest(productUid = "b", itemId = "2", businessId = "b1", quantity = 1),
        )

        // The response holds only orderUid, so the order is built from the two cart items.
        val result = CheckoutResponse(ok = true, orderUid = "o-9").toCheckoutResult(items)

        val order = result.orders.single()
        assertEquals("o-9", order.purchaseUid)
        // The quantities add up: 2 + 1 = 3.
        assertEquals(3, order.quantity)
        assertEquals("b1", order.businessId)
        // Both items belong to b1, so the result is not multi-business.
        assertFalse(result.isMultiBusiness)
    }
}
