/*
 * Pairs a recurrence interval number with its ordinal text from StringUtils.getFancyNumber.
 */
package com.cyrazo.data.util

import com.cyrazo.android.util.StringUtils
import android.content.res.Resources

class RecurrenceIntervalOption(private val mResources: Resources, val interval: Int) {

    /**
     * e.g. "first", "second", "third"
     */
    val fancyNumber: String
        get() = StringUtils.getFancyNumber(interval)
}
