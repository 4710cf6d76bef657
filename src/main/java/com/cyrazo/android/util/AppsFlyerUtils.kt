package com.cyrazo.android.util

import android.content.Context
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib

/**
 * The app's AppsFlyer events: the signed-in member is the customer user id of every event.
 */
class AppsFlyerUtils {
    companion object {
        fun setupAppsFlyer(accountPersonId: String?, context: Context) {
            AppsFlyerLib.getInstance().setCustomerUserId(accountPersonId)
        }

        fun logEvent(context: Context, eventName: String) {
            AppsFlyerLib.getInstance().logEvent(context, eventName, null)
        }

        fun logPurchase(context: Context, eventValue: Map<String, Any>) {
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue)
        }
    }
}
