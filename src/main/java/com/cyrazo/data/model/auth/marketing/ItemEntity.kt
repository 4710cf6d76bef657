/*
 * Holds one item's text, copied from a network item during mapping.
 */
package com.cyrazo.data.model.auth.marketing

data class ItemEntity(
    val description: String,
)
