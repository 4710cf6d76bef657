/*
 * Declares a minimal contract whose implementers expose one read-only route string.
 */
package com.cyrazo.android.main.destinations

interface Destination {
    val route: String
}
