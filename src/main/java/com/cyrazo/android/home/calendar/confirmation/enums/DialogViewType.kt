/*
 * Declares two constants, LazyColumn and Button, naming dialog view kinds.
 */
package com.cyrazo.android.home.calendar.confirmation.enums

enum class DialogViewType {
    LazyColumn, Button
}
