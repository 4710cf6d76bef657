package com.cyrazo.analytics.libs

import com.cyrazo.analytics.AnalyticsEvent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ParametersBuilder
import javax.inject.Inject

/**
 * Firebase implementation of [CoziFirebaseAnalytics].
 */
class FirebaseAnalyticsApi @Inject constructor(
    private val firebaseAnalytics: FirebaseAnalytics
) : CoziFirebaseAnalytics {

    /**
     * Logs the given event to Firebase, trimming parameter keys to 40 and values to 100 characters.
     */
    override fun logEvent(event: AnalyticsEvent) {
        val params = ParametersBuilder()
        // Null extras log the event with an empty bundle; duplicate keys keep the last value
        // written.
        event.extras?.forEach { (key, value) ->
            params.param(key.take(MAX_KEYS), value.take(MAX_VALUES))
        }
        firebaseAnalytics.logEvent(event.name, params.bundle)
    }

    /**
     * This takes a given userId and sets the user ID in the analytics
     */
    override fun setUserId(id: String) {
        firebaseAnalytics.setUserId(id)
    }

    companion object {
        /**
         * Keys longer than 40 characters are cut, e.g. a 45-character key keeps its first 40.
         */
        private const val MAX_KEYS = 40
        private const val MAX_VALUES = 100
    }
}
