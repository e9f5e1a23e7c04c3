/*
 * Shows a card titled "Vervolgstap" whose text comes from BillingStatusMapper.nextActionLabel for
 * the given, possibly null, status.
 */
package com.daltalix.nativeapp.dashboard.billing.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.daltalix.nativeapp.dashboard.billing.BillingStatusMapper

@Composable
fun BillingStatusCard(status: String?) {
    BillingCard(title = "Vervolgstap") {
        Text(BillingStatusMapper.nextActionLabel(status))
    }
}
