package com.cyrazo.android.home.home.birthday.list

import kotlinx.serialization.Serializable

/**
 * Sealed class for navigation routes within the birthday screen.
 * It defines the different views that a user can navigate to.
 */
sealed class BirthdayScreenView  {

    /**
     * Serializable so the object can be used as a type-safe navigation route.
     */
    @Serializable
    data object BirthdaysList: BirthdayScreenView()

    @Serializable
    data object BirthdayDetail : BirthdayScreenView()

}
