/*
 * Four cases that the border-drawing functions switch on to choose which edges to stroke.
 */
package com.cyrazo.android.threeday.enums

enum class DurationType {
    StartsAndEndsOnDate,
    StartsOnDate,
    EndsOnDate,
    Default
}
