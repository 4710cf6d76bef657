/*
 * Records upsell interactions as upsellActioned events, each carrying an action and a feature
 * name. The feature name must be a featureString that SegmentAnalyticsImpl can convert, or the
 * conversion throws.
 */
package com.cyrazo.data.analytics

/**
 * Every method sends the same two keys in the same order, so the key and value arrays line up.
 */
class UpsellAnalytics(val analytics: SegmentAnalytics) {
    fun trackUpsellViewed(featureName: String) {
        analytics.trackEvent(
            SegmentAnalyticsImpl.UPSELL_EVENT,
            arrayOf(SegmentAnalyticsImpl.PROPERTY_ACTION, SegmentAnalyticsImpl.PROPERTY_UPSELL),
            arrayOf(SegmentAnalyticsImpl.ACTION_VIEWED, featureName)
        )
    }

    fun trackPurchaseClick(featureName: String) {
        analytics.trackEvent(
            SegmentAnalyticsImpl.UPSELL_EVENT,
            arrayOf(SegmentAnalyticsImpl.PROPERTY_ACTION, SegmentAnalyticsImpl.PROPERTY_UPSELL),
            arrayOf(SegmentAnalyticsImpl.ACTION_CLICK_CTA, featureName)
        )
    }

    fun trackClickedSubscribe(featureName: String) {
        analytics.trackEvent(
            SegmentAnalyticsImpl.UPSELL_EVENT,
            arrayOf(SegmentAnalyticsImpl.PROPERTY_ACTION, SegmentAnalyticsImpl.PROPERTY_UPSELL),
            arrayOf(SegmentAnalyticsImpl.ACTION_CLICKED_SUBSCRIBE, featureName)
        )
    }
}
