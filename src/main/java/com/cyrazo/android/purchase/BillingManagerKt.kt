package com.cyrazo.android.purchase

/** Keys of the price map built from the Play Store product details **/
const val FORMATTED_PRICE = "formattedPrice"
/**
 * Stored as a string of the long micros value.
 */
const val PRICE_AMOUNT_MICROS = "priceAmountMicros"
/**
 * Symbol from java.util.Currency for the default locale.
 */
const val PRICE_SYMBOL = "priceSymbol"
