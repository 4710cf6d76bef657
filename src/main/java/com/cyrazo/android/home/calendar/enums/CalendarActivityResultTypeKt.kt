/*
 * Holds onboarding string keys and a 500 ms delay; JvmName fixes the Java class name.
 */
@file:JvmName("CalendarActivityResultTypeKt")

package com.cyrazo.android.home.calendar.enums

const val ONBOARDING_NEW_EVENT_START_TIME = "startTime"
const val ONBOARDING_OPEN_CONFIRMATION = "openConfirmation"
const val ONBOARDING_GO_TO_EDIT = "goToEdit"
const val ONBOARDING_GO_TO_EDIT_DELAY_IN_MILLIS = 500
