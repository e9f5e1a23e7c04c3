/*
 * Holds one business entry; unlike the DTO, id, businessName and profileImage are non-null here.
 */
package com.daltalix.nativeapp.data.model

data class Entrepreneur(
    val id: String,
    val businessUid: String? = null,
    val businessName: String,
    val category: String? = null,
    val profileImage: String,
    val isVerified: Boolean = false,
    val isNewFeatured: Boolean = false,
    val createdAt: String? = null
)
