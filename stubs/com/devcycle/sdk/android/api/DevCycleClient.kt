/*
 * Stand-in for the DevCycle Android SDK (feature flags), which no public registry serves: only the
 * members the app calls. No flag service is reached: every variable keeps the default value the
 * app passes, and initialization reports an error.
 */
package com.devcycle.sdk.android.api

import android.content.Context
import com.devcycle.sdk.android.model.DevCycleUser
import com.devcycle.sdk.android.model.Variable

class DevCycleClient private constructor(val user: DevCycleUser) {

    fun onInitialized(callback: DevCycleCallback<String>) {
        callback.onError(IllegalStateException("no feature flag service"))
    }

    fun <T : Any> variable(key: String, defaultValue: T): Variable<T> = Variable(key, defaultValue)

    fun <T : Any> variableValue(key: String, defaultValue: T): T = variable(key, defaultValue).value

    class DevCycleClientBuilder internal constructor() {
        private var user: DevCycleUser? = null

        fun withContext(context: Context): DevCycleClientBuilder = this

        fun withSDKKey(sdkKey: String): DevCycleClientBuilder = this

        fun withUser(user: DevCycleUser): DevCycleClientBuilder = apply { this.user = user }

        fun build(): DevCycleClient = DevCycleClient(user ?: throw IllegalArgumentException("a user is required"))
    }

    companion object {
        @JvmStatic
        fun builder(): DevCycleClientBuilder = DevCycleClientBuilder()
    }
}
