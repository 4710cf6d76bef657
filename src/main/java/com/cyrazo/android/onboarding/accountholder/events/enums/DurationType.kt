/*
 * Marks whether an EventDateTime time is the event's start or end.
 */
package com.cyrazo.android.onboarding.accountholder.events.enums

enum class DurationType {
    STARTS,
    ENDS
}
