/*
 * Draws the screen for editing a birthday in Compose, from a CoziBaseState that may or may not
 * hold an EditBirthdayUIState, so each field is read through a nullable content. User actions
 * leave through two callbacks: onEvent carries state changes for the caller to handle (close,
 * save, date picked, notes edited, dialog dismissed), and onNavigatorEvent asks to move to another
 * screen. The view keeps no state of its own beyond the scroll position. Any change shows up only
 * when the caller passes in a new state. A preview builds sample content to render the layout.
 */
package com.cyrazo.android.home.home.birthday.edit.view.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.base.CoziBaseScreenContainer
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.texts.CoziTextInput
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarActions
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarNavigation
import com.cyrazo.android.compose.components.topappbar.CoziTopAppBarTitle
import com.cyrazo.android.compose.ui.theme.NeutralGray
import com.cyrazo.android.home.home.birthday.edit.AttendeeUIState
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayEvent
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayUIState
import com.cyrazo.android.home.home.birthday.edit.EditNavigatorEvent
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType

/**
 * The defaults let the view be called with no arguments. Because onNavigatorEvent is nullable and
 * invoked with ?.invoke, navigation taps do nothing when it is absent, while onEvent falls back to
 * a no-op lambda.
 */
@Composable
fun EditBirthdayView(
    state: CoziBaseState<EditBirthdayUIState> = CoziBaseState(),
    onNavigatorEvent: ((EditNavigatorEvent) -> Unit)? = null,
    onEvent: (EditBirthdayEvent) -> Unit = { }
) {
    CoziBaseScreenContainer(
        modifier = Modifier.background(NeutralGray),
        state = state,
        topBar = {
            state.content?.title?.let {
                CoziTopAppBarTitle(title = stringResource(it))
            }
        },
        navigationIcon = {
            CoziTopAppBarNavigation(
                text = stringResource(R.string.button_cancel),
                showLeftArrow = false,
                onClick = {
                    onEvent(EditBirthdayEvent.CloseEdit)
                }
            )
        },
        actions = {
            // Saving is disabled while the notes exceed their limit
            CoziTopAppBarActions(
                rightActionEnabled = state.content?.showNotesOverTheLimitError != true,
                onRightActionClick = {
                    onEvent(EditBirthdayEvent.SaveBirthday)
                },
                rightActionText = stringResource(R.string.button_save)
            )
        },
        containerColor = NeutralGray
    ) {
        // Scrolling belongs to this column, so the top card, the reminders and a long multi-line
        // notes field all stay reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            EditTopCardView(
                Modifier.padding(all = dimensionResource(R.dimen.padding)),
                state = state,
                onWhoClick = { onNavigatorEvent?.invoke(EditNavigatorEvent.NavigateToWho) },
                onBirthdaySelected = { day, month, year ->
                    onEvent(EditBirthdayEvent.BirthdaySelected(day, month, year))
                },
            )
            EditRemindView(
                Modifier.padding(horizontal = dimensionResource(R.dimen.padding)),
                state = state,
                onRemindersCta = { onNavigatorEvent?.invoke(EditNavigatorEvent.NavigateToReminders) },
                onEvent = onEvent,
            )
            CoziTextInput(
                modifier = Modifier
                    .padding(top = dimensionResource(R.dimen.padding))
                    .padding(horizontal = dimensionResource(R.dimen.padding)),
                enabled = true,
                showHint = true,
                hint = stringResource(R.string.notes),
                hintColor = Color.Gray,
                input = state.content?.notes ?: "",
                backgroundColor = Color.White,
                onInputChanged = { text -> onEvent(EditBirthdayEvent.NotesChanged(text)) },
                singleLine = false,
                imeAction = ImeAction.Done,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    errorContainerColor = Color.White,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                ),
                isError = state.content?.showNotesOverTheLimitError == true,
                errorMessageRes = R.string.label_notes_characters_limit_error,
                errorLeadingIcon = ComposableSingletonsEditBirthdayViewKt.warningIcon,
                showCounter = true,
                maxLength = 8000,
            )
            // Whether the dialog shows depends entirely on the state. No sends HideCancelDialog so
            // the caller can clear the flag, and Yes asks to navigate back directly without
            // sending anything through onEvent.
            CoziDialog(
                showDialog = state.content?.showCancelDialog == true,
                title = stringResource(R.string.are_you_sure),
                confirmText = stringResource(R.string.button_yes),
                cancelText = stringResource(R.string.button_no),
                onCancel = {
                    onEvent(EditBirthdayEvent.HideCancelDialog)
                },
                onConfirmation = {
                    onNavigatorEvent?.invoke(EditNavigatorEvent.NavigateBack)
                },
            )
        }
    }
}

@Composable
fun EditBirthdayDivider() {
    // A full-width divider one dp tall, coloured from a resource.
    HorizontalDivider(
        modifier = Modifier
            .height(1.dp)
            .fillMaxWidth(),
        color = colorResource(R.color.meal_planner_divider_color)
    )
}

@Preview(showBackground = true)
@Composable
fun EditBirthdayViewPreview() {
    // Sample data for the preview: one selected person, two household options and no attendees.
    // Only content is supplied, so navigation taps do nothing in the preview.
    val state = AttendeeUIState(name = "Jackson", colorId = 0xFFFF963B.toInt())
    val option1 = AttendeeUIState(name = "John", colorId = 0xFFFFF675.toInt())
    val option2 = AttendeeUIState(name = "Alex", colorId = 0xFFFFF675.toInt())
    val content = EditBirthdayUIState(
        title = R.string.header_edit_birthday,
        who = state,
        houseHolders = listOf(option1, option2),
        attendees = emptyList(),
        birthdayText = "April 7",
        age = "24",
        firstRemind = ReminderType.ONE_WEEK,
        secondRemind = ReminderType.TWO_DAYS,
        notes = "He likes soccer He likes soccer He likes soccer He likes soccer He likes soccer",
    )
    // The preview leaves onEvent at its no-op default, so taps and typing in the rendered preview
    // change nothing.
    EditBirthdayView(
        state = CoziBaseState(
            content = content,
        ),
    )
}
