/*
 * Pairs a business creation result with a message to show.
 */
package com.daltalix.nativeapp.business.create

data class CreateBusinessSubmitSuccess(
    val result: CreateBusinessResult,
    val message: String
)
