/*
 * Shared base for monthly options that fixes the stored frequency to "Monthly" and the unit to
 * "month".
 */
package com.cyrazo.data.util

import java.util.Date

private const val FREQUENCY = "Monthly"

internal abstract class MonthlyFrequencyOption protected constructor(date: Date) : RecurrenceFrequencyOption(date) {
    override fun getJSONFrequency(): String = FREQUENCY

    override fun repeatsEvery(): String = "month"
}
