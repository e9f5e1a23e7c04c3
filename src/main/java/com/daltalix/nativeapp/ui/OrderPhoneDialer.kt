/*
 * Function object that passes a phone number to dialPhone along with the held Context.
 */
package com.daltalix.nativeapp.ui

import android.content.Context

internal class OrderPhoneDialer(
    private val context: Context,
) : (String) -> Unit {
    override fun invoke(phone: String) = dialPhone(context, phone)
}
