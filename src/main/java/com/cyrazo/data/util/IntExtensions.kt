package com.cyrazo.data.util

internal fun Int.isOdd(): Boolean {
    return this % 2 != 0
}

/**
 * True when no time is stored or more than period has passed since it; compares Int-truncated
 * milliseconds, so values wrap.
 */
fun Int?.exceedsPeriod(period: Int, now:Int = System.currentTimeMillis().toInt()): Boolean {
    if (this == null) {
        return true // no previous time recorded
    }
    // When now is below the stored value the counter is treated as having wrapped since it was
    // stored.
    return if (now < this) {
        // now lies below the stored time; wrapping Int subtraction gives the duration across the wrap
        (now - this) > period
    } else {
        now - this > period
    }
}
