/*
 * Kinds of calendar item, with lowercase constants that valueOf matches exactly.
 */
package com.cyrazo.data.model.calendar.enums

enum class ItemType {
    appointment,
    todo,
    meal,
    birthday;
}
