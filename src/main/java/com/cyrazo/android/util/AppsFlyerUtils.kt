/*
 * Stateless helpers around the AppsFlyerLib singleton, reached through the companion object.
 */
package com.cyrazo.android.util

import android.content.Context
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

/**
 * Attribution events: ties the signed-in family member to the attribution SDK and logs the app's
 * events and purchases there.
 */
class AppsFlyerUtils {
    companion object {
        fun setupAppsFlyer(accountPersonId: String?, context: Context) {
            // Null or empty ids skip the call, so no blank customer id is sent.
            if (!accountPersonId.isNullOrEmpty()) {
                AppsFlyerLib.getInstance().setCustomerUserId(accountPersonId)
            }
        }

        fun logEvent(context: Context, eventKey: String) {
            // The value map is empty, so the event carries only its name.
            AppsFlyerLib.getInstance().logEvent(context, eventKey, HashMap<String, Any>())
        }

        fun logPurchase(context: Context, eventValue: Map<String, String>) {
            // Copied into a HashMap<String, Any> because the SDK takes values of any type.
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, HashMap<String, Any>(eventValue))
        }
    }
}
