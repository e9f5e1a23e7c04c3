/*
 * Holds an optional message and error text plus messages keyed by field name.
 */
package com.daltalix.nativeapp.business.create

data class ParsedCreateBusinessError(
    val message: String? = null,
    val error: String? = null,
    val fieldErrors: Map<String, String> = emptyMap(),
)
