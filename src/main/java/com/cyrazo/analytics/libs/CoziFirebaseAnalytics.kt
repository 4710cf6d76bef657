/*
 * Defines the analytics contract: logging events and setting the user id.
 */
package com.cyrazo.analytics.libs

import com.cyrazo.analytics.AnalyticsEvent

interface CoziFirebaseAnalytics {
    fun logEvent(event: AnalyticsEvent)
    fun setUserId(id: String)
}
