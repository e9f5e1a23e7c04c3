/*
 * Gson-mapped payment request whose status, billing cycle and target plan are kept as the raw
 * strings received. Computed getters turn these into typed values by reparsing on every read.
 */
package com.daltalix.nativeapp.billing

import com.google.gson.annotations.SerializedName
import com.daltalix.nativeapp.plans.BillingPeriod

data class PaymentRequest(
    @SerializedName("invoice_uid") val invoiceUid: String,
    @SerializedName("business_id") val businessId: Long,
    @SerializedName("business_name") val businessName: String? = null,
    @SerializedName("target_plan") val targetPlan: String,
    @SerializedName("target_plan_label") val targetPlanLabel: String,
    @SerializedName("billing_cycle") val billingCycle: String,
    val amount: Int,
    val currency: String = "SRD",
    val status: String,
    @SerializedName("payment_method") val paymentMethod: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("due_at") val dueAt: String? = null
) {
    /**
     * A status string the enum does not know yields UNKNOWN here rather than failing
     * deserialization.
     */
    val invoiceStatus: InvoiceStatus
        get() = InvoiceStatus.from(status)

    val billingPeriod: BillingPeriod
        get() = BillingPeriod.from(billingCycle)

    /**
     * Tier parsing is delegated to PlanTier.from, so an unrecognised targetPlan falls back to
     * GRATIS.
     */
    val planTier: PlanTier
        get() = PlanTier.from(targetPlan)
}
