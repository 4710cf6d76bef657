/*
 * Turns an incoming deep link into a DeepLinkEntity, accepting an AppsFlyer DeepLink, a
 * conversion-data map or a Uri. Magic links are the only kind recognized; anything else gives
 * null. Each path writes a debug log line saying which case it took.
 */
package com.cyrazo.android.deeplink

import android.net.Uri
import com.appsflyer.deeplink.DeepLink
import com.cyrazo.android.deeplink.magiclink.MagicLinkHandler
import com.cyrazo.android.deeplink.magiclink.MagicLinkHandler.Companion.mapToMagicLinkDomain
import com.cyrazo.data.model.deeplink.DeepLinkEntity
import com.cyrazo.data.util.LogUtils

class DeepLinkHandler {
    companion object {
        private const val LOG_DEEP_LINK = "DeepLink"

        /**
         * Checks deepLinkValue first and maps only on a match. The cast assumes the mapped
         * magic-link type is a DeepLinkEntity.
         */
        fun getDeepLinkEntity(deepLinkObj: DeepLink): DeepLinkEntity? {
            return if(MagicLinkHandler.isDeepLinkMagicLink(deepLinkObj.deepLinkValue)) {
                logUtilsDeepLink("DeepLinkHandler", "DeepLink is MagicLink")
                deepLinkObj.mapToMagicLinkDomain() as DeepLinkEntity
            } else {
                logUtilsDeepLink("DeepLinkHandler", "DeepLink not recognized")
                null
            }
        }

        /**
         * There is no isDeepLinkMagicLink check here. Recognition rests on mapToMagicLinkDomain
         * returning null for data it cannot map, which sends control to the run branch.
         */
        fun getDeepLinkEntity(conversionData: Map<String, *>): DeepLinkEntity? {
            return conversionData.mapToMagicLinkDomain()?.let {
                logUtilsDeepLink("DeepLinkHandler", "conversionData is MagicLink")
                it as DeepLinkEntity
            } ?: run {
                logUtilsDeepLink("DeepLinkHandler", "conversionData not recognized")
                null
            }
        }

        /**
         * Checks the Uri's full string form, scheme included, and then maps that same string.
         */
        fun getDeepLinkEntity(deepLinkUri: Uri): DeepLinkEntity? {
            val deepLinkValue: String = deepLinkUri.toString()
            return if(MagicLinkHandler.isDeepLinkMagicLink(deepLinkValue)) {
                logUtilsDeepLink("DeepLinkHandler", "DeepLinkValue is MagicLink")
                deepLinkValue.mapToMagicLinkDomain() as DeepLinkEntity
            } else {
                logUtilsDeepLink("DeepLinkHandler", "DeepLinkValue not recognized")
                null
            }
        }

        /**
         * The tag joins the prefix and location, so every call in this class logs under "DeepLink
         * DeepLinkHandler".
         */
        fun logUtilsDeepLink(logLocation: String, logContent: String) {
            LogUtils.d("$LOG_DEEP_LINK $logLocation", logContent)
        }
    }
}
