@file:JvmName("ItemTypeKt")

package com.cyrazo.data.model.calendar.enums

/**
 * Matching is exact and case-sensitive; any unknown string falls back to appointment instead of
 * throwing.
 */
fun String.toItemType(): ItemType {
    return try {
        ItemType.valueOf(this)
    } catch (e: IllegalArgumentException) {
        ItemType.appointment
    }
}
