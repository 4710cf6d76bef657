/*
 * Sends one analytics event with the user's answer to the love dialog.
 */
package com.cyrazo.android.rate

import com.cyrazo.data.analytics.SegmentAnalyticsImpl

class LoveDialogAnalytics {
    companion object {
        private const val KEY_ACCOUNT_ID = "accountId"
        private const val KEY_DID_ENJOY = "isEnjoying"
        private const val LOVE_DIALOG_ACTIONED = "loveDialogActioned"

        fun trackUserEnjoyResponse(
            segment: SegmentAnalyticsImpl,
            enjoyed: String,
            accountId: String
        ) {
            // Keys and values are parallel arrays, so each key pairs with the value at the same
            // index: isEnjoying with enjoyed, accountId with accountId.
            segment.trackEvent(
                LOVE_DIALOG_ACTIONED,
                arrayOf(KEY_DID_ENJOY, KEY_ACCOUNT_ID),
                arrayOf(enjoyed, accountId)
            )
        }
    }
}
