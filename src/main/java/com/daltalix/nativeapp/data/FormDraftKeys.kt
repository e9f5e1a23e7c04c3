/*
 * Builds the string keys under which form drafts are saved: each key starts with a form prefix,
 * followed by colon-joined owner and record ids, so drafts for different forms, users or
 * businesses do not share a key.
 */
package com.daltalix.nativeapp.data

object FormDraftKeys {
    const val SIGNUP = "signup"

    fun createBusiness(userId: String?) = "create_business:${owner(userId)}"

    fun businessProfile(businessId: Long) = "business_profile:$businessId"

    fun billingPayment(businessId: Long, invoiceId: Long?) =
        "billing_payment:$businessId:${invoiceId ?: "none"}"

    fun support(userId: String?, type: String) = "support:${owner(userId)}:$type"

    fun shopItem(businessId: String?, itemKey: String?) =
        "shop_item:${owner(businessId)}:${itemKey?.ifBlank { null} ?: "new"}"

    fun note(businessId: String, noteId: String?, customerId: String? = null) =
        "note:$businessId:${noteId?.ifBlank { null } ?: "new"}:${customerId ?: "all"}"

    fun appointment(businessId: String, date: String) =
        "appointment:$businessId:$date"

    fun chat(userId: String?, conversationUid: String) =
        "chat:${owner(userId)}:$conversationUid"

    fun accountProfile(userId: String?) =
        "account_profile:${owner(userId)}"

    /**
     * Null or blank ids become "guest", so shopItem(null, "") gives "shop_item:guest:new".
     */
    private fun owner(value: String?) = value?.ifBlank { null } ?: "guest"
}
