/*
 * A callback that takes an event id and a start time in millis and does nothing.
 */
package com.cyrazo.android.threeday

private object NoOpStringLong : (String, Long) -> Unit {

    override fun invoke(selectedEventId: String, millisOfSelectedStartTime: Long) {
        // empty
    }
}
