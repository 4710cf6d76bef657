/*
 * Strips the given currency symbol and every comma from a price string, e.g. "$1,200" with "$"
 * gives "1200".
 */
package com.cyrazo.android.util

import kotlin.text.replace

fun String.removeCurrencyFromPrice(currencySymbol: String?): String {
    return if (currencySymbol.isNullOrEmpty()) {
        replace(",", "")
    } else {
        replace(currencySymbol, "")
            .replace(",", "")
    }
}
