/*
 * Draws the detail screen from DayUIState and turns taps into events: back and edit go to
 * navEvent, delete goes to detailEvent. The delete dialog's visibility comes only from the state's
 * showDeleteDialog, so the view only asks to show or hide it. The actual delete carries a callback
 * that navigates back once the handler invokes it.
 */
package com.cyrazo.android.home.home.birthday.list.detail

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.base.CoziBaseScreenContainer
import com.cyrazo.android.compose.components.base.CoziBaseState
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.home.birthday.list.BirthdayNavigatorEvent
import com.cyrazo.android.home.home.birthday.list.DayUIState

/**
 * One birthday of the birthdays sheet: the person, the date, the notes and who sees it, with edit
 * and delete. Delete asks first; a confirmed delete goes back to the list.
 */
@Composable
fun BirthdayDetailsView(
    state: CoziBaseState<DayUIState>,
    detailEvent: (BirthdayDetailUIEvent) -> Unit,
    navEvent: (BirthdayNavigatorEvent) -> Unit,
) {
    // content may be null. Then only the top bar shows, with a null title, while back and edit
    // still send events.
    val day = state.content
    CoziBaseScreenContainer(state = state) {
        Column {
            // Left goes back without the deleted flag; right asks for the edit screen.
            CoziTopAppBar(
                title = day?.personName,
                rightActionText = stringResource(R.string.button_edit),
                onLeftClick = { navEvent(BirthdayNavigatorEvent.NavigateBack()) },
                onRightClick = { navEvent(BirthdayNavigatorEvent.NavigateToEdit) },
            )
            if (day != null) {
                Column(modifier = Modifier.padding(dimensionResource(R.dimen.padding))) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // With no color there is no dot; the name keeps its start padding either
                        // way.
                        day.color?.let { CoziAttendee(color = it) }
                        CoziText(
                            modifier = Modifier.padding(start = dimensionResource(R.dimen.padding)),
                            text = day.personName,
                            fontSizeRes = R.dimen.text_size_20,
                            weight = FontWeight.SemiBold
                        )
                    }
                    CoziText(text = day.birthDate, fontSizeRes = R.dimen.text_size_16)
                    day.notes?.let { CoziText(text = it, fontSizeRes = R.dimen.text_size_16) }
                    // An empty attendee list still draws a text holding an empty string. Otherwise
                    // names are joined with a comma and a space.
                    day.attendees?.let { attendees ->
                        CoziText(
                            text = attendees.joinToString(", ") { it.name },
                            fontSizeRes = R.dimen.text_size_16
                        )
                    }
                    // Only requests the dialog; nothing is deleted until the dialog is confirmed.
                    Button(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = { detailEvent(BirthdayDetailUIEvent.ShowDeleteDialog) }
                    ) {
                        CoziText(text = stringResource(R.string.button_delete), fontSizeRes = R.dimen.text_size_16)
                    }
                }
                // Inside the null check, so the dialog needs loaded content; its message formats
                // the person's name.
                CoziDialog(
                    showDialog = day.showDeleteDialog,
                    title = stringResource(R.string.birthday_delete_title),
                    description = stringResource(R.string.birthday_delete_message, day.personName),
                    confirmText = stringResource(R.string.button_delete),
                    cancelText = stringResource(R.string.button_cancel),
                    onCancel = { detailEvent(BirthdayDetailUIEvent.HideDeleteDialog) },
                    onConfirmation = {
                        detailEvent(BirthdayDetailUIEvent.DeleteBirthdaysEvent(notifyAttendees = false) {
                            // Reached only when the detail handler calls back this lambda;
                            // attendees are not notified of the delete.
                            navEvent(BirthdayNavigatorEvent.NavigateBack(birthdayDeleted = true))
                        })
                    }
                )
            }
        }
    }
}
