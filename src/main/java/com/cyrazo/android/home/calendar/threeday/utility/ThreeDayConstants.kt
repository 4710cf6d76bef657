/*
 * Shared tuning values for the three-day view: alpha fractions between 0 and 1, font weights on
 * the usual 100 to 900 scale, a pixel icon height, and integer thresholds and limits.
 */
package com.cyrazo.android.home.calendar.threeday.utility

internal const val CAKE_TINT_ALPHA = .8f
internal const val EVENT_TITLE_MULTI_LINE_MIN_THRESHOLD = 60
internal const val EVENT_ATTENDEE_MIN_THRESHOLD = 30
internal const val PRESSED_BACKGROUND_ALPHA = .3f
internal const val DEFAULT_BACKGROUND_ALPHA = .08f
internal const val EVENT_MAX_ATTENDEES = 4
internal const val EVENT_TITLE_FONT_WEIGHT = 500
internal const val TODAY_HEADER_FONT_WEIGHT = 700
internal const val OTHER_HEADER_FONT_WEIGHT = 400
internal const val ALL_DAY_ICON_HEIGHT_IN_PX = 25
