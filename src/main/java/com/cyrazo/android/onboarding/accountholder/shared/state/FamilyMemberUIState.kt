/*
 * Describes one family member row; colorIdx is the index used by the ColorState list lookups.
 */
package com.cyrazo.android.onboarding.accountholder.shared.state

data class FamilyMemberUIState(
    val name: String = "",
    val colorIdx: Int = 0,
    val email: String = "",
    val added: Boolean = false,
    val id: String = ""
)
