/*
 * Sends each home event as one trackEvent call, with keys and values matched by position. Both
 * events carry isGold as a Boolean, and card clicks also send the card title under the card key.
 */
package com.cyrazo.data.analytics

class HomeAnalyticsImpl(val analytics: SegmentAnalytics) : HomeAnalytics {

    override fun trackHomeScreenViewed(isGold: Boolean) {
        analytics.trackEvent(
            HOME_SCREEN_ACTIONED,
            arrayOf("action", "isGold"),
            arrayOf("viewed", isGold)
        )
    }

    override fun trackClickedOnMarketingCard(title: String, isGold: Boolean) {
        analytics.trackEvent(
            MARKETING_CARD_ACTIONED,
            arrayOf("action", "card", "isGold"),
            arrayOf("clicked", title, isGold)
        )
    }

    companion object {
        private const val HOME_SCREEN_ACTIONED = "homeScreenActioned"
        private const val MARKETING_CARD_ACTIONED = "marketingCardActioned"
    }
}
