/*
 * Runs the birthday-editing flow as a navigation graph with three destinations: the main edit
 * view, the "whose birthday" member picker and the reminders list. Every destination reads the
 * same state and sends user actions through the same event callback. Child views pass navigation
 * requests up through navEvent. The screen only moves between destinations when EditNavigatorEvent
 * values arrive on navigatorUIState, which a collector turns into navController calls.
 */
package com.cyrazo.android.home.home.birthday.edit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.home.home.birthday.edit.view.EditBirthdayMemberView
import com.cyrazo.android.home.home.birthday.edit.view.EditRemindersListView
import com.cyrazo.android.home.home.birthday.edit.view.main.EditBirthdayView
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull

@Composable
fun EditBirthdayScreen(
    state: CoziBaseState<EditBirthdayUIState> = CoziBaseState(),
    navigatorUIState: SharedFlow<EditNavigatorEvent>? = null,
    navEvent: (EditNavigatorEvent) -> Unit = {},
    onClose: () -> Unit,
    event: (EditBirthdayEvent) -> Unit = {},
) {
    // Remembered so the back stack survives recomposition; the collector and every destination
    // share this one controller.
    val navController = rememberNavController()

    // Keyed on Unit, so the collector starts once when the screen enters composition and keeps
    // collecting from the flow it first received, even when state changes.
    LaunchedEffect(Unit) {
        // With a null flow nothing is collected and the graph stays on EditScreen.
        navigatorUIState?.filterNotNull()?.collect { navigatorUiEvent ->
            when (navigatorUiEvent) {
                is EditNavigatorEvent.NavigateToReminders ->
                    navController.navigate(BirthdayEditScreenView.Reminders)
                is EditNavigatorEvent.NavigateToWho ->
                    navController.navigate(BirthdayEditScreenView.WhosBirthday)
                is EditNavigatorEvent.NavigateBack -> {
                    // popBackStack returns false when there is no entry to pop, as on the start
                    // destination, so NavigateBack from EditScreen closes the whole screen instead
                    // of doing nothing.
                    if (!navController.popBackStack()) {
                        onClose()
                    }
                }
            }
        }
    }
    // Routes are type-safe destination types rather than strings, and the graph opens on
    // EditScreen.
    NavHost(navController, startDestination = BirthdayEditScreenView.EditScreen) {

        composable<BirthdayEditScreenView.EditScreen> {
            EditBirthdayView(
                state = state,
                onNavigatorEvent = navEvent,
                onEvent = event,
            )
        }

        composable<BirthdayEditScreenView.WhosBirthday> {
            // Falls back to an empty name when there is no content or no selected person, so the
            // picker still renders.
            val whoseName: String =
                state.content?.who?.name ?: ""
            val isHouseHolder: Boolean = state.content?.isHouseHolder ?: false
            val houseHolders = state.content?.houseHolders ?: emptyList()
            EditBirthdayMemberView(
                state = state,
                whosBirthday = whoseName,
                houseHolders = houseHolders,
                checked = isHouseHolder,
                event = event,
                onInputChanged = { event(EditBirthdayEvent.HouseHolderInputChanged(it)) },
                onCheckedChanged = { event(EditBirthdayEvent.HouseHolderChecked(it)) },
                navBackCta = { navEvent(EditNavigatorEvent.NavigateBack) },
            )
        }

        composable<BirthdayEditScreenView.Reminders> {
            // Attendees feed the reminders list, and a missing content gives an empty list rather
            // than null.
            val remindersList: List<AttendeeUIState> = state.content?.attendees ?: emptyList()
            EditRemindersListView(
                state = state,
                reminders = remindersList,
                navBackCta = { navEvent(EditNavigatorEvent.NavigateBack) },
                event = event,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun EditBirthdayScreenPreview() {
    // An empty MutableSharedFlow lets the collector run without ever emitting, so the preview
    // stays on EditScreen.
    EditBirthdayScreen(
        state = CoziBaseState(
            content = EditBirthdayUIState(
                who = AttendeeUIState(name = "Jackson", colorId = 0xFFFF963B.toInt()),
                birthdayText = "April 7",
                age = "24",
                attendees = listOf(AttendeeUIState(name = "John", colorId = 0xFFFFF675.toInt()),
                    AttendeeUIState(name = "Alex", colorId = 0xFFFFF675.toInt()),),
                firstRemind = ReminderType.ONE_WEEK,
                secondRemind = ReminderType.TWO_DAYS,
                houseHolders = emptyList(),
                notes = "He likes soccer"
            ),
        ),
        navigatorUIState = MutableSharedFlow(),
        onClose = { },
    )
}
