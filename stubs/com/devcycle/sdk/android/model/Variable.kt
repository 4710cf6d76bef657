/*
 * Stand-in for the DevCycle Android SDK's variable (see DevCycleClient): it keeps its default
 * value, so it never updates.
 */
package com.devcycle.sdk.android.model

class Variable<T : Any> internal constructor(val key: String, val value: T) {
    fun onUpdate(callback: (Variable<T>) -> Unit) {
    }
}
