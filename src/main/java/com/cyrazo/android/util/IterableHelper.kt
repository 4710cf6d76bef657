/*
 * Wraps the messaging SDK. setupIterable must run first, because the other methods go through
 * IterableApi.getInstance(). The SDK calls the auth handler whenever it needs a JWT; the handler
 * builds the request path from the account's credentials and the SDK's current user id, so a token
 * can be fetched only after identifyUser has set a non-empty id.
 */
package com.cyrazo.android.util

import android.content.Context
import android.net.Uri
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.android.service.IterableRestService
import com.cyrazo.data.util.LogUtils
import com.iterable.iterableapi.IterableApi
import com.iterable.iterableapi.IterableAuthHandler
import com.iterable.iterableapi.IterableConfig

/**
 * Ties the signed-in family member to the messaging SDK and pauses its in-app messages while a
 * screen of the app's own (rating dialog, upsell) is shown.
 */
class IterableHelper {
    companion object {
        private const val LOG_TAG = "IterableHelper"
        private const val ITERABLE_API_KEY = "YOUR_ITERABLE_API_KEY"

        /**
         * Sets the SDK up with the account's JWTs (the SDK asks for one as the member is named),
         * then names the member.
         */
        fun setupIterable(context: Context, accountPersonId: String?) {
            // The application context is passed so that the long-lived handler holds no activity.
            val config = IterableConfig.Builder().setAuthHandler(TokenHandler(context.applicationContext)).build()
            IterableApi.initialize(context.applicationContext, ITERABLE_API_KEY, config)
            identifyUser(context, accountPersonId)
        }

        fun identifyUser(context: Context, accountPersonId: String?) {
            // A null or empty id leaves the SDK's user as it was.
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

    /** Fetches the named member's JWT from the account's services, signed in with its token. */
    private class TokenHandler(private val context: Context) : IterableAuthHandler {
        override fun onAuthTokenRequested(): String? {
            // With no stored credentials, no token is returned.
            val credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context) ?: return null
            val path = String.format(RestCaller.PATH_ITERABLE, credentials.accountId, IterableApi.getInstance().userId)
            // blockingGet waits on the calling thread for the response; Uri.encode escapes the
            // auth token so it fits in the query string.
            return IterableRestService(context).getToken(path + "?auth=" + Uri.encode(credentials.authToken)).blockingGet().token
        }

        override fun onTokenRegistrationSuccessful(authToken: String) {
            LogUtils.d(LOG_TAG, "messaging JWT set")
        }

        override fun onTokenRegistrationFailed(`object`: Throwable) {
            LogUtils.e(LOG_TAG, "no messaging JWT: " + `object`.message)
        }
    }
}
