/*
 * Turns magic sign-in deep links into MagicLinkEntity values that hold an account id, a person id
 * and a token, and handles the expired-link path. The three mapToMagicLinkDomain extensions read
 * the same three sub-parameters from an AppsFlyer DeepLink, a plain map or a URI string. The
 * DeepLink variant falls back to the string variant, using its link value. logOutMagicLinkUser
 * clears the session first and then calls navigateToMagicLinkSessionExpired, which replaces the
 * whole task with the expired screen.
 */
package com.cyrazo.android.deeplink.magiclink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.appsflyer.deeplink.DeepLink
import com.cyrazo.android.deeplink.DeepLinkHandler
import com.cyrazo.android.util.SessionUtils
import com.cyrazo.data.model.deeplink.MagicLinkEntity
import com.cyrazo.data.util.LogUtils

class MagicLinkHandler {

    companion object {
        private const val DEEP_LINK_PARAM_1 = "deep_link_sub1"
        private const val DEEP_LINK_PARAM_2 = "deep_link_sub2"
        private const val DEEP_LINK_PARAM_3 = "deep_link_sub3"
        private const val LINK = "link"
        private const val LOG_TAG = "MagicLinkHandler"
        private const val MAGIC_LINK = "openapp/signin"

        /**
         * Any missing sub-parameter makes !! throw. The exception is logged and the link value, if
         * present, is parsed instead, so the result is null when neither source holds all three.
         */
        fun DeepLink.mapToMagicLinkDomain(): MagicLinkEntity? {
            return try {
                MagicLinkEntity(
                    accountId = getStringValue(DEEP_LINK_PARAM_1)!!,
                    personId = getStringValue(DEEP_LINK_PARAM_2)!!,
                    token = getStringValue(DEEP_LINK_PARAM_3)!!
                ).apply {
                    DeepLinkHandler.logUtilsDeepLink(LOG_TAG, this.toString())
                }
            } catch (ex: Exception) {
                LogUtils.e(LOG_TAG, ex.message)
                getStringValue(LINK)?.mapToMagicLinkDomain()
            }
        }

        /**
         * A missing key or a non-String value fails the cast and yields null rather than an
         * exception.
         */
        fun Map<String, *>.mapToMagicLinkDomain(): MagicLinkEntity? {
            return try {
                MagicLinkEntity(
                    accountId = get(DEEP_LINK_PARAM_1) as String,
                    personId = get(DEEP_LINK_PARAM_2) as String,
                    token = get(DEEP_LINK_PARAM_3) as String
                )
            } catch (ex: Exception) {
                null
            }
        }

        fun String.mapToMagicLinkDomain(): MagicLinkEntity? {
            try {
                // The HTML escaping has to be undone first. For
                // ?deep_link_sub1=1&amp;deep_link_sub2=2, the second key would otherwise be read
                // as amp;deep_link_sub2 and deep_link_sub2 would be missing.
                val deepLinkUri = Uri.parse(this.replace("&amp;", "&"))
                deepLinkUri.queryParameterNames.forEach { name ->
                    LogUtils.d(
                        LOG_TAG,
                        "query name $name yields ${deepLinkUri.getQueryParameter(name)}"
                    )
                }
                return MagicLinkEntity(
                    deepLinkUri.getQueryParameter(DEEP_LINK_PARAM_1)!!,
                    deepLinkUri.getQueryParameter(DEEP_LINK_PARAM_2)!!,
                    deepLinkUri.getQueryParameter(DEEP_LINK_PARAM_3)!!,
                )
            } catch (ex: Exception) {
                LogUtils.d(LOG_TAG, "exception $ex for uri $this")
                return null
            }
        }

        fun isDeepLinkMagicLink(deepLinkUri: String?): Boolean {
            // This is a plain substring test, so the path may appear anywhere in the string, and
            // null gives false.
            return (deepLinkUri != null && deepLinkUri.contains(MAGIC_LINK))
        }

        fun logOutMagicLinkUser(activity: Activity) {
            // No navigation by the sign-out (the expired screen is shown next); the stored login
            // is dropped together with the session.
            SessionUtils.clearSession(activity, navigate = false, removeUsername = true)
            navigateToMagicLinkSessionExpired(activity)
        }

        fun navigateToMagicLinkSessionExpired(activity: Activity) {
            val intent = Intent(activity, MagicLinkExpireActivity::class.java)
            // The two flags clear the existing back stack, so pressing back on the expired screen
            // cannot return to earlier screens. finish also closes the calling activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
