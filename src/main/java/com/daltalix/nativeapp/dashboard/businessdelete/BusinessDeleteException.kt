/*
 * Failure from a business deletion call, with an optional server error code.
 */
package com.daltalix.nativeapp.dashboard.businessdelete

class BusinessDeleteException(
    override val message: String,
    val errorCode: String? = null,
) : Exception(message)
