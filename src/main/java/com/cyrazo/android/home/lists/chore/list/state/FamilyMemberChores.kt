/*
 * Groups one family member's chores with that member's display details.
 */
package com.cyrazo.android.home.lists.chore.list.state

import com.cyrazo.data.model.chores.ChoreEntity

/**
 * color may be null, pinChecked starts false, and initialPosition must be given.
 */
data class FamilyMemberChores(
    val userName: String,
    val chores: List<ChoreEntity>,
    val accountPersonId: String,
    val color: Int?,
    val pinChecked: Boolean = false,
    val initialPosition: Int
)
