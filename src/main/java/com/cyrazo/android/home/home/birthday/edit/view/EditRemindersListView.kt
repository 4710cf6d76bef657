/*
 * Renders the screen for choosing who gets reminded of a birthday. It is a gray base container
 * with a back action and a title, wrapped around a list of household attendees. The screen keeps
 * no state of its own. The caller supplies the reminder entries and the base state, and every pick
 * from the list goes back to the caller as EditBirthdayEvent.ReminderSelected through the single
 * event callback.
 */
package com.cyrazo.android.home.home.birthday.edit.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziBaseScreenContainer
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarNavigation
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarTitle
import com.cyrazo.android.compose.ui.theme.NeutralGray
import com.cyrazo.android.home.home.birthday.edit.AttendeeUIState
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayEvent
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayUIState

/**
 * The state parameter defaults to a newly built CoziBaseState(), so callers with no screen state
 * to pass can leave it out, as the preview does.
 */
@Composable
fun EditRemindersListView(state: CoziBaseState<EditBirthdayUIState> = CoziBaseState(),
                          reminders: List<AttendeeUIState>,
                          navBackCta: () -> Unit,
                          event: (EditBirthdayEvent) -> Unit) {
    // The gray is set twice, on the modifier background and as containerColor, so both layers
    // match.
    CoziBaseScreenContainer(
        modifier = Modifier.background(
            color = NeutralGray
        ),
        state = state,
        topBar = {
            CoziTopAppBarTitle(title = stringResource(id = R.string.label_remind_who))
        },
        navigationIcon = {
            CoziTopAppBarNavigation(
                text = stringResource(id = R.string.back),
                onClick = navBackCta
            )
        },
        containerColor = NeutralGray,
        content = {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The padding calls stack in order, giving the dimen padding on both sides and at
                // the bottom and a fixed 42dp gap at the top.
                HouseHoldersListView(
                    modifier = Modifier
                        .padding(horizontal = dimensionResource(id = R.dimen.padding))
                        .padding(top = 42.dp)
                        .padding(bottom = dimensionResource(id = R.dimen.padding)),
                    attendeesUIStates = reminders,
                    event = { event(EditBirthdayEvent.ReminderSelected(it)) },
                )
            }

        })
}

@Preview
@Composable
fun EditRemindersListViewPreview() {
    // The sample names repeat (Albert, Fred and Tommy each appear twice), and some entries pass a
    // third true argument, so the preview shows both forms.
    val list = listOf(
        AttendeeUIState("John", -2443),
        AttendeeUIState("Alex", -2443, true),
        AttendeeUIState("Albert", -2443),
        AttendeeUIState("Fred", -2443, true),
        AttendeeUIState("Tommy", -2443),
        AttendeeUIState("Albert", -2443),
        AttendeeUIState("Fred", -2443),
        AttendeeUIState("Tommy", -2443),
    )
    // The preview uses no-op callbacks, so taps in it do nothing.
    EditRemindersListView(reminders = list, navBackCta = {}, event = {})
}
