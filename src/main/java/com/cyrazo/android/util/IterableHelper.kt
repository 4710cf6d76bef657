package com.cyrazo.android.util

import android.content.Context
import com.iterable.iterableapi.IterableApi

/**
 * Ties the signed-in family member to the messaging SDK and pauses its in-app messages while a
 * screen of the app's own (rating dialog, upsell) is shown.
 */
class IterableHelper {
    companion object {
        fun setupIterable(context: Context, accountPersonId: String?) {
            identifyUser(context, accountPersonId)
        }

        fun identifyUser(context: Context, accountPersonId: String?) {
            if (!accountPersonId.isNullOrEmpty()) {
                IterableApi.getInstance().setUserId(accountPersonId)
            }
        }

        fun pauseInAppMessages() {
            IterableApi.getInstance().inAppManager.setAutoDisplayPaused(true)
        }

        fun resumeInAppMessages() {
            IterableApi.getInstance().inAppManager.setAutoDisplayPaused(false)
        }
    }
}
