/*
 * Unchecked exception that carries a message plus a map of per-field error texts.
 */
package com.daltalix.nativeapp.dashboard.businessprofile

class BusinessProfileFieldException(
    override val message: String,
    val fieldErrors: Map<String, String>,
) : RuntimeException(message)
