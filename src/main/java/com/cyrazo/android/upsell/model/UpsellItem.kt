/*
 * Holds one upsell row: its text and whether the free and gold tiers include it.
 */
package com.cyrazo.android.upsell.model

data class UpsellItem(val description: String, val isFree: Boolean, val isGold: Boolean)
