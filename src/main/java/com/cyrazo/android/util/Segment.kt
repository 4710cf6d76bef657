/*
 * Wraps one shared Segment Analytics client and sends track and identify calls only when the
 * current account from AccountInfoProvider has analytics on. getInstance builds the single
 * instance lazily under a lock. Construction starts the client first, then fetches the account
 * provider and fills a table that maps feature strings to short upsell labels. trackEvent turns
 * parallel key and value arrays into event properties, rewriting upsell values through that table.
 * identifyUser attaches the account id and email to a person id, and reset passes straight to the
 * client.
 */
package com.cyrazo.android.util

import android.content.Context
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.data.model.ClientConfiguration
import com.segment.analytics.kotlin.android.Analytics
import com.segment.analytics.kotlin.core.Analytics
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

class Segment private constructor(context: Context) {
    /**
     * Property initializers and init run in declaration order, so the client already exists when
     * init sets enabled on it.
     */
    private val analytics: Analytics = startClientAnalytics(SEGMENT_KEY, context)
    private val accountProvider: AccountInfoProvider
    /**
     * Filled once in init and only read by trackEvent.
     */
    private var featureConversion: HashMap<String, String>

    fun trackEvent(eventName: String, keys: Array<String>, values: Array<String>) {
        if (accountProvider.account.isAnalyticsOn) {
            val properties = hashMapOf<String, String>()
            // If the lengths differ, no pairs are copied, so the event is still sent but without
            // properties.
            if (keys.size == values.size) {
                // Only the upsell key has its value translated. For example, keys [upsell, action]
                // with values [the AdFree feature string, viewed] give {upsell=adFree,
                // action=viewed}. getValue throws NoSuchElementException for a value with no entry
                // in featureConversion.
                for (i in keys.indices) properties[keys[i]] =
                    if (keys[i] == PROPERTY_UPSELL) featureConversion.getValue(values[i]) else values[i]
            }
            // An empty map picks the name-only track overload.
            if (properties.isEmpty()) analytics.track(eventName) else analytics.track(
                eventName, properties
            )
        }
    }

    fun identifyUser(accountPersonId: String, email: String) {
        if (accountProvider.account.isAnalyticsOn) {
            val properties = buildJsonObject {
                // The account id comes from the provider, not from accountPersonId, which becomes
                // the identified user id.
                put(ACCOUNT_ID, accountProvider.account.id)
                put(EMAIL, email)
            }

            analytics.identify(accountPersonId, properties)
            LogUtils.d(
                LOG_TAG,
                "identifyUser identified user: $accountPersonId email $email"
            )
        } else {
            LogUtils.d(
                LOG_TAG,
                "identifyUser did not identify since analyticsOn is false"
            )
        }
    }

    fun reset() {
        analytics.reset()
    }

    companion object {
        private var SEGMENT_KEY = "YOUR_SEGMENT_WRITE_KEY"

        private val LOG_TAG = Segment::class.java.simpleName
        private var instance: Segment? = null

        /**
         * Double-checked creation: the unlocked read skips the lock once the instance is built,
         * and the re-read inside synchronized stops two threads from both constructing one. The
         * context is used only on the first call.
         */
        fun getInstance(context: Context): Segment {
            // A local copy is needed because instance is a mutable property and cannot be
            // smart-cast to non-null.
            var segment = instance
            if (segment == null) {
                synchronized(Segment) {
                    segment = instance
                    if (segment == null) {
                        segment = Segment(context)
                        instance = segment
                    }
                }
            }
            return segment!!
        }

        /**
         * Public constants let callers build the event names, keys and values they pass to
         * trackEvent.
         */
        const val PROPERTY_ACCOUNT_ID = "accountId"
        private const val ACCOUNT_ID = "accountId"
        private const val EMAIL = "email"
        const val PROPERTY_ACTION = "action"
        const val PROPERTY_UPSELL = "upsell"
        const val PROPERTY_CONFIRMATION = "confirmationResponse"
        const val UPSELL_EVENT = "upsellActioned"
        const val BACK_TO_SCHOOL = "btsListAction"
        const val SMART_ADD_EVENT = "smartAddActioned"
        const val ACTION_CLICKED_SUBSCRIBE = "clickedSubscribe"
        const val ACTION_VIEWED = "viewed"
        const val ACTION_BANNER_CLICKED = "bannerClicked"
        const val ACTION_CLICK_CTA = "clickedCTA"
        const val TEASER_30_DAYS = "30DayTeaser"
        const val ACTION_CONFIRMATION_SAVE = "confirmationSave"
        const val ACTION_CONFIRMATION_BACK = "confirmationBack"
        const val ACTION_CONFIRMATION_EDIT = "confirmationEdit"
        const val ACTION_FLOATING_BUTTON_CLICKED = "floatingButtonClicked"
    }

    init {
        analytics.enabled = true
        // Both public tracking methods read the current account through this provider on every
        // call.
        accountProvider = AccountInfoProvider.getInstance(context)
        featureConversion = HashMap()
        // Any feature string that callers send as an upsell value needs an entry here, or
        // trackEvent throws.
        featureConversion[ClientConfiguration.Feature.MultipleReminders.featureString] = "reminders"
        featureConversion[ClientConfiguration.Feature.MobileMonthView.featureString] = "monthView"
        featureConversion[ClientConfiguration.Feature.Birthdays.featureString] = "birthdays"
        featureConversion[ClientConfiguration.Feature.CalendarChangeNotifications.featureString] =
            "changeNotifications"
        featureConversion[ClientConfiguration.Feature.ShoppingMode.featureString] = "shoppingMode"
        featureConversion[ClientConfiguration.Feature.ShoppingModeTrial.featureString] =
            "shoppingModeTrial"
        featureConversion[ClientConfiguration.Feature.GoogleImport.featureString] = "googleImport"
        featureConversion[ClientConfiguration.Feature.MobileRecipeBox.featureString] = "recipeBox"
        featureConversion[ClientConfiguration.Feature.Themes.featureString] = "themes"
        featureConversion[ClientConfiguration.Feature.AdFree.featureString] = "adFree"
        featureConversion[ClientConfiguration.Feature.Generic.featureString] = "generic"
        featureConversion[ClientConfiguration.Feature.CalendarSearch.featureString] =
            "calendarSearch"
        featureConversion[ClientConfiguration.Feature.SmartAdd.featureString] = "smartAdd"
        featureConversion[ClientConfiguration.Feature.ThreeDayView.featureString] = "3day"
        featureConversion[ClientConfiguration.Feature.FilterByAttendee.featureString] = "filterBy"
        featureConversion[ClientConfiguration.Feature.CalendarEventCreationNotification.featureString] =
            "notify"
        featureConversion[ClientConfiguration.Feature.CalendarWidget.featureString] = "widget"
        featureConversion[ClientConfiguration.Feature.Suppress30DayTeaser.featureString] =
            "calendarTeaser"
    }

    private fun startClientAnalytics(key: String, context: Context): Analytics {

        return Analytics(key, context) {
            // Don't record application lifecycle events automatically
            trackApplicationLifecycleEvents = false
            // Send events when at least 3 items are queued
            // Or send events if 10 seconds have passed since the last flush
            flushAt = 3
            flushInterval = 10
        }
    }
}
