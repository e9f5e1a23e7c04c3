/*
 * Holds a shop item form's inputs: text starts blank, choices start on preset values, and the
 * image is absent.
 */
package com.daltalix.nativeapp.data

/**
 * Price stays a String, so no number check happens here.
 */
data class ShopItemFormDraft(
    val title: String = "",
    val description: String = "",
    val price: String = "",
    val currency: String = "SRD",
    val itemType: String = "Product",
    val productSector: String = "Miscellaneous",
    val productCategory: String = "Overige",
    val serviceSector: String = "Overige dienstverlening",
    val serviceCategory: String = "Overige",
    val imageUri: String? = null
)
