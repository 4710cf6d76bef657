/*
 * Lists four kinds of calendar entry: birthday, spacer, meal, and generic event.
 */
package com.cyrazo.android.threeday.enums

enum class EventType {
    Birthday,
    Spacer,
    Meal,
    Event,
}
