/*
 * The sink every analytics class here writes to through trackEvent.
 */
package com.cyrazo.data.analytics

interface SegmentAnalytics {
    fun identifyUser(accountPersonId: String, email: String)
    fun trackEvent(eventName: String, keys: Array<String>, values: Array<out Any>)
    fun reset()
}
