package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.runtime.Composable
import com.daltalix.nativeapp.dashboard.billing.BillingBusiness
import com.daltalix.nativeapp.dashboard.billing.BillingInvoice
import com.daltalix.nativeapp.dashboard.billing.BillingStatusMapper

/**
 * Top card of the billing screen: the business's plan and subscription, and the latest invoice
 * when there is one, in the labels of BillingStatusMapper.
 */
@Composable
fun BillingSummaryCard(business: BillingBusiness, invoice: BillingInvoice?) {
    BillingCard(title = business.name.ifBlank { "Overzicht" }) {
        BillingInfoRow("Pakket", BillingStatusMapper.planLabel(business.planTier))
        BillingInfoRow("Facturatie", BillingStatusMapper.billingCycleLabel(business.billingCycle))
        BillingInfoRow("Abonnement", BillingStatusMapper.subscriptionStatusLabel(business.subscriptionStatus))
        business.subscriptionExpiresAt?.takeIf(String::isNotBlank)?.let { BillingInfoRow("Einddatum", it) }
        invoice?.let {
            BillingInfoRow("Factuur", it.invoiceNumber)
            BillingInfoRow("Bedrag", "${it.currency} ${it.amount}")
            BillingInfoRow("Factuurstatus", BillingStatusMapper.invoiceStatusLabel(it.status))
            it.targetPlan?.let { plan -> BillingInfoRow("Nieuw pakket", BillingStatusMapper.planLabel(plan)) }
            it.createdAt?.let { date -> BillingInfoRow("Aangemaakt", date) }
            it.expiresAt?.let { date -> BillingInfoRow("Vervalt", date) }
        }
    }
}
