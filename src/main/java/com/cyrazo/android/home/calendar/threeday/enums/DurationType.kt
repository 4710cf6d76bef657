package com.cyrazo.android.home.calendar.threeday.enums

/**
 * Duration type of an event relative to a given date
 */
enum class DurationType {
    /**
     * Default covers an event that neither starts nor ends on the given date.
     */
    StartsAndEndsOnDate, StartsOnDate, EndsOnDate, Default

}
