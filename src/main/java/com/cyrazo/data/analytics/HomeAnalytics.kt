/*
 * Declares home screen view and marketing card click events, both reporting isGold.
 */
package com.cyrazo.data.analytics

interface HomeAnalytics {
    fun trackHomeScreenViewed(isGold: Boolean)
    fun trackClickedOnMarketingCard(title: String, isGold: Boolean)
}
