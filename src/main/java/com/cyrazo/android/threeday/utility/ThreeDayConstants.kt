/*
 * Shared numbers for the views: background and tint alphas, attendee and title thresholds, font
 * weights, and an icon height in pixels.
 */
package com.cyrazo.android.threeday.utility

const val DEFAULT_BACKGROUND_ALPHA = 0.08F
const val PRESSED_BACKGROUND_ALPHA = 0.3F

const val EVENT_MAX_ATTENDEES = 4
const val EVENT_ATTENDEE_MIN_THRESHOLD = 30
const val EVENT_TITLE_MULTI_LINE_MIN_THRESHOLD = 60
const val EVENT_TITLE_FONT_WEIGHT = 500

const val CAKE_TINT_ALPHA = 0.8F

const val ALL_DAY_ICON_HEIGHT_IN_PX = 25

const val OTHER_HEADER_FONT_WEIGHT = 400
const val TODAY_HEADER_FONT_WEIGHT = 700
