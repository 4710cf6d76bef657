/*
 * A shared type for recurrence options, giving each a label resource and a name, which enum
 * entries supply.
 */
package com.cyrazo.android.home.lists.chore.list

interface RecurrenceEnum {
    val stringRes: Int
    val name: String
}
