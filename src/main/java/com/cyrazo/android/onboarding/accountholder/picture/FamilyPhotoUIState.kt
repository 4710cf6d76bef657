/*
 * Photo screen state, with the spinner and dialog hidden and no photo URL by default.
 */
package com.cyrazo.android.onboarding.accountholder.picture

data class FamilyPhotoUIState(
    val showPhotoSpinner: Boolean = false,
    val showPhotoDialog: Boolean = false,
    val photoUrl: String? = null,
)
