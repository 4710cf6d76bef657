/*
 * Stand-in for the DevCycle Android SDK (feature flags), which no public registry serves: only the
 * members the app calls. No flag service is reached: a variable has the value [served] holds for
 * its key (what the flag service would send; empty unless a test sets one), else the default value
 * the app passes; initialization reports an error while nothing is served.
 */
package com.devcycle.sdk.android.api

import android.content.Context
import com.devcycle.sdk.android.model.DevCycleUser
import com.devcycle.sdk.android.model.Variable

class DevCycleClient private constructor(val user: DevCycleUser) {

    fun onInitialized(callback: DevCycleCallback<String>) {
        if (served.isEmpty()) {
            callback.onError(IllegalStateException("no feature flag service"))
        } else {
            callback.onSuccess("Config loaded")
        }
    }

    /** The variables the flag service serves this user, by key. */
    fun allVariables(): Map<String, Variable<Any>>? = served.mapValues { (key, value) -> Variable(key, value) }

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> variable(key: String, defaultValue: T): Variable<T> =
        Variable(key, served[key]?.takeIf { defaultValue::class.isInstance(it) } as T? ?: defaultValue)

    fun <T : Any> variableValue(key: String, defaultValue: T): T = variable(key, defaultValue).value

    class DevCycleClientBuilder internal constructor() {
        private var user: DevCycleUser? = null

        /**
         * The context and SDK key are ignored, whereas the real builder fails to build without
         * either.
         */
        fun withContext(context: Context): DevCycleClientBuilder = this

        fun withSDKKey(sdkKey: String): DevCycleClientBuilder = this

        fun withUser(user: DevCycleUser): DevCycleClientBuilder = apply { this.user = user }

        fun build(): DevCycleClient = DevCycleClient(user ?: throw IllegalArgumentException("a user is required"))
    }

    companion object {
        /** The flag service's values by variable key. */
        @JvmStatic
        val served: MutableMap<String, Any> = java.util.concurrent.ConcurrentHashMap()

        @JvmStatic
        fun builder(): DevCycleClientBuilder = DevCycleClientBuilder()
    }
}
