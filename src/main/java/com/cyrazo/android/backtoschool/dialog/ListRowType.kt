/*
 * Names the three positions a row can take in a list: first, middle or last.
 */
package com.cyrazo.android.backtoschool.dialog

enum class ListRowType {
    FIRST_ROW,
    MIDDLE_ROW,
    LAST_ROW
}
