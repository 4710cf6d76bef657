/*
 * Shows a birthdays list and a birthday detail view inside one inner navigation host, and moves
 * between them in response to navigator events collected from a shared flow. A detail event is
 * sent with the chosen day's data before the detail destination is pushed. Back events pop that
 * inner stack and close the sheet once nothing is left to pop. Create and edit requests go
 * straight to caller-supplied callbacks.
 */
package com.cyrazo.android.home.home.birthday.list

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.base.CoziErrorState
import com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailUIEvent
import com.cyrazo.android.home.home.birthday.list.detail.BirthdayDetailsView
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.filterNotNull

@Composable
fun BirthdayScreen(
    birthdayUIState: CoziBaseState<BirthdayUIState> = CoziBaseState(),
    birthdaysEvent: (BirthdaysUIEvent) -> Unit = {},
    navigatorUIState: SharedFlow<BirthdayNavigatorEvent>? = null,
    navEvent: (BirthdayNavigatorEvent) -> Unit = {},
    detailsUIState: CoziBaseState<DayUIState> = CoziBaseState(),
    detailEvent: (BirthdayDetailUIEvent) -> Unit = {},
    dismissBottomSheet: () -> Unit = {},
    navigateToCreate: () -> Unit = {},
    navigateToEdit: () -> Unit = {},
) {
    val navController = rememberNavController()
    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted if a different flow is passed later. When navigatorUIState is null, no events are
    // handled at all.
    LaunchedEffect(Unit) {
        navigatorUIState?.filterNotNull()?.collect { navigatorEvent ->
            when(navigatorEvent) {
                is BirthdayNavigatorEvent.NavigateToDetail -> {
                    // The setup event carries the selected day and its calendar entity to the
                    // detail handler, and it is sent before navigating.
                    detailEvent(BirthdayDetailUIEvent.SetupViewEvent(
                        navigatorEvent.dayUIState,
                        navigatorEvent.calendarEntity))

                    navController.navigate(BirthdayScreenView.BirthdayDetail)
                }
                is BirthdayNavigatorEvent.NavigateBack -> {
                    // Nothing left to pop inside the sheet, so close the sheet itself
                    if (!navController.popBackStack()) {
                        dismissBottomSheet()
                    }
                }
                is BirthdayNavigatorEvent.NavigateToCreate -> {
                    navigateToCreate()
                }
                is BirthdayNavigatorEvent.NavigateToEdit -> {
                    navigateToEdit()
                }
            }
        }
    }

    // The list is the start destination and the detail view is pushed on top of it. A back event
    // from the detail view therefore returns to the list, and a back event from the list finds
    // nothing to pop and dismisses the sheet.
    NavHost(navController, startDestination = BirthdayScreenView.BirthdaysList) {
        composable<BirthdayScreenView.BirthdaysList> {
            BirthdaysListView(
                state = birthdayUIState,
                event = birthdaysEvent,
                navEvent = navEvent)
        }
        composable<BirthdayScreenView.BirthdayDetail> {
            BirthdayDetailsView(
                state = detailsUIState,
                detailEvent,
                navEvent
            )
        }
    }
}

@Preview
@Composable
fun BirthdayScreenPreview() {
    BirthdayScreen(birthdayUIState = CoziBaseState(content = birthdays))
}

@Preview
@Composable
fun BirthdayScreenLoadingPreview() {
    BirthdayScreen(birthdayUIState = CoziBaseState(showLoading = true))
}

@Preview
@Composable
fun BirthdayScreenErrorPreview() {
    // The error preview pairs the error with zero-count, empty content and a retry action that
    // does nothing.
    BirthdayScreen(birthdayUIState = CoziBaseState(
        error = CoziErrorState(
        errorMessageRes = R.string.error_failed_to_load_content,
        retryAction = {
        }),
        content = BirthdayUIState(0, emptyList())
    ))
}
