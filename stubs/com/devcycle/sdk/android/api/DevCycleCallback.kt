/*
 * Stand-in for the DevCycle Android SDK's callback (see DevCycleClient).
 */
package com.devcycle.sdk.android.api

interface DevCycleCallback<T> {
    fun onSuccess(result: T)

    fun onError(t: Throwable)
}
