/*
 * Holds an analytics event name plus optional key-value string parameters.
 */
package com.cyrazo.analytics

data class AnalyticsEvent(
    val name: String,
    val extras: List<Param>? = null
) {
    data class Param(
        val key: String,
        val value: String
    )
}
