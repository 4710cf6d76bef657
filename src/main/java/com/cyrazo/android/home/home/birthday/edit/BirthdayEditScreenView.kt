/*
 * Closed set of three birthday-edit screens; each is a serializable singleton, so a when over them
 * can be exhaustive.
 */
package com.cyrazo.android.home.home.birthday.edit

import kotlinx.serialization.Serializable

sealed class BirthdayEditScreenView {
    @Serializable
    data object WhosBirthday : BirthdayEditScreenView()
    @Serializable
    data object EditScreen : BirthdayEditScreenView()
    @Serializable
    data object Reminders : BirthdayEditScreenView()
}
