/*
 * Common base of the yearly recurrence options: it fixes the JSON frequency to "Yearly" and the
 * short label to "year", leaving matching and field updates to subclasses.
 */
package com.cyrazo.data.util

import java.util.Date

private const val FREQUENCY = "Yearly"

/**
 * Base for yearly options; subclasses choose which recurrence fields describe the day.
 */
internal abstract class YearlyFrequencyOption protected constructor(date: Date) : RecurrenceFrequencyOption(date) {
    override fun getJSONFrequency(): String = FREQUENCY

    override fun repeatsEvery(): String = "year"
}
