/*
 * Turns each chores event into exactly one trackEvent call on the given SegmentAnalytics. It picks
 * one of two event names: choresBetaActioned for the three invite methods and choresActioned for
 * the rest. Every call sends an action key first, and any extra keys and values go in parallel
 * arrays of equal length, matched by position. Dates pass through DateFormats before sending, and
 * the frequency is attached only when present. No state is kept, so calls may come in any order.
 */
package com.cyrazo.data.analytics

import com.cyrazo.data.model.chores.FrequencyEntity
import com.cyrazo.data.util.DateFormats
import java.util.Date

class ChoresAnalyticsImpl(val analytics: SegmentAnalytics) : ChoresAnalytics {

    override fun trackChoresInviteViewed() {
        analytics.trackEvent(
            KEY_CHORES_BETA_ACTIONED,
            arrayOf("action"),
            arrayOf("viewed")
        )
    }

    override fun trackChoresInviteNotNowCta() {
        analytics.trackEvent(
            KEY_CHORES_BETA_ACTIONED,
            arrayOf("action"),
            arrayOf(CHORES_NOT_NOW)
        )
    }

    override fun trackChoresInviteGetStartedCta() {
        analytics.trackEvent(
            KEY_CHORES_BETA_ACTIONED,
            arrayOf("action"),
            arrayOf(CHORES_GETS_TARTED)
        )
    }

    override fun trackChoresActionedViewed() {
        analytics.trackEvent(
            KEY_CHORES_ACTIONED,
            arrayOf("action"),
            arrayOf(CHORES_VIEWED)
        )
    }

    /**
     * A null result from the DateFormats call is sent as an empty string, so the value array
     * always holds two entries, matching the two keys.
     */
    override fun trackChoresWeekNavigated(startDateOfWeek: Date) {
        analytics.trackEvent(
            KEY_CHORES_ACTIONED,
            arrayOf("action", DATE_CONTEXT),
            arrayOf(
                WEEK_NAVIGATED,
                DateFormats.yearMonthTimeWithTZUTCParserToString(startDateOfWeek).orEmpty()
            )
        )
    }

    override fun trackChoresWeekDayNavigated(userSelectedDate: Date) {
        analytics.trackEvent(
            KEY_CHORES_ACTIONED,
            arrayOf("action", DATE_CONTEXT),
            arrayOf(
                WEEK_DAY_NAVIGATED,
                DateFormats.yearMonthTimeWithTZUTCParserToString(userSelectedDate).orEmpty()
            )
        )
    }

    override fun trackChoreCreated(frequencyEntity: FrequencyEntity?) {
        val key = arrayListOf("action")
        val value = arrayListOf<Any>(CHORE_CREATED)

        // The frequency pair is added only when both the entity and its value are non-null. A null
        // entity yields keys [action] and values [choreCreated], while a set value yields [action,
        // frequency] and [choreCreated, value].
        frequencyEntity?.value?.let {
            key.add(FREQUENCY)
            value.add(it)
        }

        analytics.trackEvent(
            KEY_CHORES_ACTIONED,
            key.toTypedArray(),
            value.toTypedArray()
        )
    }

    override fun trackChoreEdited(frequencyEntity: FrequencyEntity?) {
        val key = arrayListOf("action")
        val value = arrayListOf<Any>(CHORE_EDITED)

        // Same rule as trackChoreCreated: with no entity, or an entity whose value is null, only
        // the action pair is sent.
        frequencyEntity?.value?.let {
            key.add(FREQUENCY)
            value.add(it)
        }

        analytics.trackEvent(
            KEY_CHORES_ACTIONED,
            key.toTypedArray(),
            value.toTypedArray()
        )
    }

    override fun trackChoreToggled(isComplete: Boolean) {
        // The Boolean goes in unconverted, next to a String, which the Array<out Any> values
        // parameter accepts.
        analytics.trackEvent(
            KEY_CHORES_ACTIONED,
            arrayOf("action", IS_COMPLETE),
            arrayOf(
                CHORE_TOGGLED,
                isComplete
            )
        )
    }

    /**
     * Only CHORE_TOGGLED, CHORE_EDITED and IS_COMPLETE are public, so code outside this class can
     * match the action and key strings it sends.
     */
    companion object {
        private const val WEEK_DAY_NAVIGATED = "weekDayNavigated"
        private const val CHORE_CREATED = "choreCreated"
        const val CHORE_TOGGLED = "choreToggled"
        private const val WEEK_NAVIGATED = "weekNavigated"
        private const val CHORES_NOT_NOW = "notNow"
        private const val CHORES_GETS_TARTED = "getStarted"
        private const val CHORES_VIEWED = "choresViewed"
        private const val DATE_CONTEXT = "dateContext"
        const val CHORE_EDITED = "choreEdited"
        private const val KEY_CHORES_ACTIONED = "choresActioned"
        private const val KEY_CHORES_BETA_ACTIONED = "choresBetaActioned"
        private const val FREQUENCY = "frequency"
        const val IS_COMPLETE = "isComplete"
    }
}
