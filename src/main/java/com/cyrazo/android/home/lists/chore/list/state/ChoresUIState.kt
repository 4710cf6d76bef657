/*
 * Immutable snapshot of the chores screen, updated by copying with changed values.
 */
package com.cyrazo.android.home.lists.chore.list.state

import com.cyrazo.android.compose.components.base.CoziErrorState
import com.cyrazo.android.compose.components.base.CoziMessage

/**
 * Defaults describe an idle state: no loading, error or message, a blank week title and empty
 * lists.
 */
data class ChoresUIState(
    val showIntroScreen: Boolean = false,
    val showLoading: Boolean = false,
    val pullToRefreshLoading: Boolean = false,
    val error: CoziErrorState? = null,
    val weekTitle: String = "",
    val weekDays: List<WeekDay> = listOf(),
    val familyMembersChores: List<FamilyMemberChores> = listOf(),
    val message: CoziMessage? = null,
)
