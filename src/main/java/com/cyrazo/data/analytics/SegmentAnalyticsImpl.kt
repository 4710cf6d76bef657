/*
 * Sends analytics events and user identification to Segment through SegmentApi, but only after an
 * asynchronous account lookup confirms that analytics is on for the account. getInstance builds
 * one shared instance, and its first init block starts and enables the client before any call.
 * trackEvent and identifyUser both go through isAnalyticsOn, which fetches account info on a
 * background coroutine and hands the account id to a callback. trackEvent then builds a property
 * map, rewrites upsell feature strings through featureConversion and always appends the account
 * id. The companion constants name the events, actions and property keys that callers such as
 * UpsellAnalytics pass in.
 */
package com.cyrazo.data.analytics

import android.content.Context
import com.cyrazo.analytics.libs.SegmentApi
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.account.AccountRepository
import com.cyrazo.data.util.LogUtils
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The private constructor forces creation through getInstance, so the init blocks that start the
 * Segment client run only when the shared instance is built.
 */
class SegmentAnalyticsImpl private constructor(
    private val segmentApi: SegmentApi,
    val context: Context
) : SegmentAnalytics {
    companion object {
        const val ACTION_VIEWED = "viewed"
        const val ACTION_CLICKED = "clicked"
        const val ACTION_CLICKED_SUBSCRIBE = "clickedSubscribe"
        const val ACTION_CLICK_CTA = "clickedCTA"
        const val ACTION_BANNER_CLICKED = "bannerClicked"
        const val ACTION_CONFIRMATION_EDIT = "confirmationEdit"
        const val ACTION_CONFIRMATION_SAVE = "confirmationSave"
        const val ACTION_CONFIRMATION_BACK = "confirmationBack"
        const val ACTION_FLOATING_BUTTON_CLICKED = "floatingButtonClicked"
        const val UPSELL_EVENT = "upsellActioned"
        const val PROPERTY_ACTION = "action"
        const val PROPERTY_CONFIRMATION = "confirmationResponse"
        const val PROPERTY_CARD = "card"
        const val PROPERTY_UPSELL = "upsell"
        const val PROPERTY_IS_GOLD = "isGold"
        const val SMART_ADD_EVENT = "smartAddActioned"
        const val TEASER_30_DAYS = "30DayTeaser"
        private var SEGMENT_KEY = "YOUR_SEGMENT_WRITE_KEY"
        private var instance: SegmentAnalyticsImpl? = null

        /**
         * The unlocked read returns an existing instance quickly. The second check inside
         * synchronized stops two threads that both saw null from building two clients. The context
         * from the first call is kept, and contexts passed later are ignored.
         */
        fun getInstance(context: Context): SegmentAnalyticsImpl =
            instance ?: synchronized(this) {
                instance ?: SegmentAnalyticsImpl(
                    SegmentApi.getInstance(),
                    context
                ).also {
                    instance = it
                }
            }

        private const val ACCOUNT_ID = "accountId"
        private const val EMAIL = "email"

    }

    private val LOG_TAG = "SegmentAnalyticsImpl"

    /**
     *
     * Entry point used to access the account repository
     *
     */
    interface AccountRepositoryProvider {
        fun getAccountRepository(): AccountRepository
    }

    /**
     * Kotlin runs initializers in declaration order, so this block runs before featureConversion
     * is assigned and must not touch that map.
     */
    init {
        segmentApi.startClientAnalytics(SEGMENT_KEY, context)
        segmentApi.enable()
    }

    /**
     *
     * Checks asynchronously whether analytics is on for the current account.
     *
     * @onAnalytics callback if analytics is on. This is an async process so we use a callback. This receives the accountId string as a parameter.
     * @withoutAnalytics callback if analytics is off. This is an async process so we use a callback.
     *
     */
    private fun isAnalyticsOn(onAnalytics: (accountId: String) -> Unit, withoutAnalytics: (() -> Unit)? = null) {
        LogUtils.d(LOG_TAG, "entering isAnalyticsOn")
        // Work runs on the IO dispatcher, so the caller returns before the lookup finishes, and
        // both callbacks run on a background thread rather than the caller's.
        GlobalScope.launch(Dispatchers.IO) {
            LogUtils.d(LOG_TAG, "entering io coroutine 1")
            // The repository is looked up through the Hilt entry point on every call, since no
            // constructor supplies it.
            val accountRepository = EntryPointAccessors.fromApplication(
                context,
                AccountRepositoryProvider::class.java
            ).getAccountRepository()
            val res = accountRepository.getAccountInfo()
            // An error response is handled like analytics being off, so a failed lookup never
            // reaches onAnalytics.
            if (res is BaseResponse.Success && res.data.analyticsOn) {
                LogUtils.d(LOG_TAG, "analytics is on for account id ${res.data.accountId}")
                onAnalytics(res.data.accountId)
            } else {
                LogUtils.d(LOG_TAG, "analytics is off")
                withoutAnalytics?.invoke()
            }
        }
    }

    /**
     *
     * Tracks an analytics event.
     *
     */
    override fun trackEvent(eventName: String, keys: Array<String>, values: Array<out Any>) {
        // No withoutAnalytics callback is passed, so when analytics is off or the lookup fails,
        // the event is dropped without notice.
        isAnalyticsOn({
            val properties = HashMap<String, Any>()
            //only add the payload if the keys and values match up
            if (keys.size == values.size) {
                keys.forEachIndexed { i, key ->
                    properties[key] = if (key == PROPERTY_UPSELL) {
                        // getValue throws for a string absent from featureConversion, so upsell
                        // values must be one of the featureStrings registered below. For example,
                        // action=viewed with MultipleReminders' featureString yields
                        // {action=viewed, upsell=reminders, accountId=<id>}.
                        featureConversion.getValue(values[i].toString())
                    } else {
                        values[i]
                    }
                }
            }
            //always want to add accountId since all trackEvent calls will have it
            properties[ACCOUNT_ID] = it
            LogUtils.d(LOG_TAG, "$eventName : $properties")
            if (properties.isEmpty()) segmentApi.track(eventName)
            else segmentApi.track(eventName, properties)
        })
    }

    override fun identifyUser(accountPersonId: String, email: String) {
        isAnalyticsOn({
            // The Segment user id is accountPersonId, and the traits pair the account id from
            // account info with the given email.
            segmentApi.identify(accountPersonId, buildJsonObject {
                put(ACCOUNT_ID, it)
                put(EMAIL, email)
            })
            LogUtils.d(LOG_TAG, "identifyUser identified user: $accountPersonId email $email")
        })
        {
            LogUtils.d(LOG_TAG, "identifyUser did not identify since analyticsOn is false")
        }
    }

    /**
     * Not gated by isAnalyticsOn, so it is called directly on the caller's thread whatever the
     * account setting.
     */
    override fun reset() {
        segmentApi.reset()
    }

    /**
     * Maps ClientConfiguration feature strings to the names sent as the upsell property. It is
     * filled by the second init block, which runs after this declaration.
     */
    private val featureConversion = HashMap<String, String>()

    init {
        //fill our hash map for analytics events so we can convert feature enum strings to analytics friendly text
        featureConversion[ClientConfiguration.Feature.MultipleReminders.featureString] = "reminders"
        featureConversion[ClientConfiguration.Feature.MobileMonthView.featureString] = "monthView"
        featureConversion[ClientConfiguration.Feature.Birthdays.featureString] = "birthdays"
        featureConversion[ClientConfiguration.Feature.CalendarChangeNotifications.featureString] =
            "changeNotifications"
        featureConversion[ClientConfiguration.Feature.ShoppingMode.featureString] = "shoppingMode"
        featureConversion[ClientConfiguration.Feature.ShoppingModeTrial.featureString] = "shoppingModeTrial"
        featureConversion[ClientConfiguration.Feature.GoogleImport.featureString] = "googleImport"
        featureConversion[ClientConfiguration.Feature.MobileRecipeBox.featureString] = "recipeBox"
        featureConversion[ClientConfiguration.Feature.Themes.featureString] = "themes"
        featureConversion[ClientConfiguration.Feature.AdFree.featureString] = "adFree"
        featureConversion[ClientConfiguration.Feature.Generic.featureString] = "generic"
        featureConversion[ClientConfiguration.Feature.CalendarSearch.featureString] = "calendarSearch"
        featureConversion[ClientConfiguration.Feature.SmartAdd.featureString] = "smartAdd"
        featureConversion[ClientConfiguration.Feature.ThreeDayView.featureString] = "3day"
        featureConversion[ClientConfiguration.Feature.FilterByAttendee.featureString] = "filterBy"
        featureConversion[ClientConfiguration.Feature.CalendarEventCreationNotification.featureString] = "notify"
        featureConversion[ClientConfiguration.Feature.CalendarWidget.featureString] = "widget"
        featureConversion[ClientConfiguration.Feature.Suppress30DayTeaser.featureString] = "calendarTeaser"
    }
}
