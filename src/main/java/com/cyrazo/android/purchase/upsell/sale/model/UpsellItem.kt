/*
 * One upsell row holds a string resource and flags for free and gold tier inclusion.
 */
package com.cyrazo.android.purchase.upsell.sale.model

import androidx.annotation.StringRes

data class UpsellItem(@StringRes val description: Int, val isFree: Boolean, val isGold: Boolean)
