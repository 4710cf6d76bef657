/*
 * Stand-in for the DevCycle Android SDK's user (see DevCycleClient).
 */
package com.devcycle.sdk.android.model

/**
 * Chained builder setters fill a user; left unset, it is anonymous with null id and data.
 */
class DevCycleUser private constructor(
    val userId: String?,
    val isAnonymous: Boolean,
    val customData: Map<String, Any>?,
) {
    class Builder internal constructor() {
        private var userId: String? = null
        private var isAnonymous = true
        private var customData: Map<String, Any>? = null

        fun withUserId(userId: String): Builder = apply { this.userId = userId }

        fun withIsAnonymous(isAnonymous: Boolean): Builder = apply { this.isAnonymous = isAnonymous }

        fun withCustomData(customData: Map<String, Any>): Builder = apply { this.customData = customData }

        fun build(): DevCycleUser = DevCycleUser(userId, isAnonymous, customData)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
