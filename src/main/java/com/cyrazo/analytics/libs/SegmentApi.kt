package com.cyrazo.analytics.libs

import android.content.Context
import com.segment.analytics.kotlin.android.Analytics
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.utilities.JsonAnySerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * This is the base layer for our segment implementation. It contains basic segment functions that can be used once started
 */
class SegmentApi private constructor() {

    companion object {
        private var INSTANCE: SegmentApi? = null

        fun getInstance(): SegmentApi {
            // Double-checked creation; INSTANCE is not volatile, so the second null check runs
            // under the lock.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SegmentApi().also { INSTANCE = it }
            }
        }
    }

    /**
     * Every method below throws if called before startClientAnalytics has assigned this.
     */
    private lateinit var analytics: Analytics

    /**
     * Starts the segment analytics api
     */
    fun startClientAnalytics(segmentKey: String, mContext: Context) {
        // Calling this again replaces the client, so earlier settings are not kept.
        analytics = Analytics(segmentKey, mContext) {
            this.trackApplicationLifecycleEvents = false
            // Events are sent after 3 are queued or every 10 seconds, whichever comes first.
            this.flushAt = 3
            this.flushInterval = 10
        }
    }

    /**
     * this identifies the user using the segment provided api, with userId and given traits
     */
    fun identify(userId: String, traits: JsonObject) {
        analytics.identify(userId, traits)
    }

    fun enable() {
        analytics.enabled = true
    }

    /**
     * This tracks an event, using an event name and a string object hashmap of properties
     */
    fun track(name: String, properties: HashMap<String, Any>) {
        // The explicit serializer lets the Any-typed map values be encoded to JSON.
        analytics.track(
            name,
            properties,
            JsonAnySerializer.serializersModule.serializer<HashMap<String, Any>>(),
            null
        )
    }

    /**
     * this tracks an event with an event name
     */
    fun track(name: String) {
        analytics.track(name)
    }

    fun reset() {
        analytics.reset()
    }

}
