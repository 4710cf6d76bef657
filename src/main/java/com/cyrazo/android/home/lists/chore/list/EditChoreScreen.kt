/*
 * Renders the chore editing form and sends every user action up to the caller as an
 * EditChoreEvent. Data flows one way: EditChoreScreen reads all its text, visibility flags,
 * dialogs, snackbar and loading state from EditChoreUIState, and each click or keystroke becomes
 * an event passed to the single onEditChoreEvent callback. EditChoreDropDown is a generic picker
 * used for both the repeat choice and the end-repeat choice. EditChoreEndDate keeps the one piece
 * of local state, whether its date picker is open. The three previews build sample states and pass
 * a no-op callback.
 */
package com.cyrazo.android.home.lists.chore.list

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.buttons.CoziCheckedButton
import com.cyrazo.android.compose.components.dialogs.CoziDatePicker
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.dividers.CoziDivider
import com.cyrazo.android.compose.components.layouts.CoziDropdownRow
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziTextInput
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.ChoresBackground
import com.cyrazo.android.compose.ui.theme.Error
import com.cyrazo.android.compose.ui.theme.ErrorBackground
import com.cyrazo.android.compose.ui.theme.NeutralGray
import com.cyrazo.android.home.lists.chore.list.event.DeleteChoreEvent
import com.cyrazo.android.home.lists.chore.list.event.DismissCancelMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.DismissDeleteMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.EditChoreEvent
import com.cyrazo.android.home.lists.chore.list.event.EndRecurrenceSelectedEvent
import com.cyrazo.android.home.lists.chore.list.event.HideMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.InputChangedEvent
import com.cyrazo.android.home.lists.chore.list.event.NavBackEvent
import com.cyrazo.android.home.lists.chore.list.event.NavCloseEvent
import com.cyrazo.android.home.lists.chore.list.event.RecurrenceSelectedEvent
import com.cyrazo.android.home.lists.chore.list.event.SaveChoreEvent
import com.cyrazo.android.home.lists.chore.list.event.ShowDeleteMessageEvent
import com.cyrazo.android.home.lists.chore.list.event.UpdateDateTimeEvent
import com.cyrazo.android.home.lists.chore.list.state.EditChoreUIState

/**
 * Holds no state of its own, so the screen only changes when the caller supplies a new
 * EditChoreUIState built from the events it receives. Destructive actions take two steps: Cancel
 * and Delete only raise events, and NavBackEvent and DeleteChoreEvent are sent only from the
 * confirm buttons of the two dialogs further down.
 */
@Composable
fun EditChoreScreen(
    editChoreUIState: EditChoreUIState,
    onEditChoreEvent: (EditChoreEvent) -> Unit
) {
    // Box children are drawn in declaration order, so the dialogs, snackbar and loading indicator
    // after the Column sit on top of the form, with CoziLoading drawn last.
    Box(modifier = Modifier) {
        Column(
            modifier = Modifier
                .background(ChoresBackground)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // screenTitle holds a nullable string resource id, and null gives a null title. Cancel
            // sends NavCloseEvent, not NavBackEvent. Save sends SaveChoreEvent with no data, so
            // the handler saves whatever the state already holds, for example the name collected
            // through InputChangedEvent.
            CoziTopAppBar(
                title = editChoreUIState.screenTitle?.let { stringResource(id = it) },
                rightActionText = stringResource(R.string.button_save),
                leftText = stringResource(id = R.string.button_cancel),
                onLeftClick = { onEditChoreEvent(NavCloseEvent) },
                onRightClick = { onEditChoreEvent(SaveChoreEvent) }
            )

            // The field is controlled: typing only emits InputChangedEvent, and new text appears
            // once the caller passes back a state with the updated choreName. The hint is shown
            // for a null or empty name: null?.isEmpty() is null and falls back to true, "" gives
            // true, "Tennis class" gives false. The inline error is driven only by
            // showEmptyInputError.
            CoziTextInput(
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.padding))
                    .wrapContentHeight(),
                textFieldModifier = Modifier.defaultMinSize(minHeight = 46.dp),
                showHint = editChoreUIState.choreName?.isEmpty() ?: true,
                hint = stringResource(id = R.string.chore_chore_hint),
                input = editChoreUIState.choreName ?: "",
                backgroundColor = Color.White,
                hintColor = Color.Gray,
                onInputChanged = { input -> onEditChoreEvent(InputChangedEvent(input)) },
                imeAction = ImeAction.Done,
                textStyle = TextStyle(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = FontFamily.Default
                ),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = Color.Black,
                    unfocusedTextColor = Color.Black,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                    focusedContainerColor = Color.Transparent,
                    disabledContainerColor = Color.Transparent,
                    errorContainerColor = Color.White,
                    unfocusedContainerColor = Color.Transparent,
                ),
                isError = editChoreUIState.showEmptyInputError,
                errorMessageRes = R.string.chore_edit_input_inline_error
            )

            // The white rounded card groups the repeat dropdown, the optional end-repeat dropdown
            // and the optional end date row into one block.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(id = R.dimen.dimen_size_24dp))
                    .padding(horizontal = dimensionResource(id = R.dimen.padding)),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White, contentColor = Color.White),
            ) {
                Column(
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null repeats value shows an empty label. The callback receives a plain
                    // RecurrenceEnum, and valueOf(name) maps it back to ChoreRecurrenceEnum. This
                    // works because the items are ChoreRecurrenceEnum.entries; valueOf throws
                    // IllegalArgumentException for a name that is not one of its constants.
                    EditChoreDropDown(
                        description = stringResource(id = R.string.label_repeats),
                        items = ChoreRecurrenceEnum.entries,
                        selected = editChoreUIState.repeats?.stringRes?.let { stringResource(id = it) }
                            ?: ""
                    ) { recurrence ->
                        onEditChoreEvent(
                            RecurrenceSelectedEvent(
                                ChoreRecurrenceEnum.valueOf(
                                    recurrence.name
                                )
                            )
                        )
                    }

                    //End repeat dropdown, shown with its divider
                    AnimatedVisibility(visible = editChoreUIState.showRecurrenceEnd) {
                        // The divider and the end-repeat dropdown are inside the same
                        // AnimatedVisibility, so both enter and leave together when
                        // showRecurrenceEnd changes.
                        CoziDivider(
                            modifier = Modifier
                                .padding(start = dimensionResource(id = R.dimen.padding)),
                            color = Color.LightGray, thickness = 1.dp
                        )
                        // Works like the repeat dropdown: a null endRepeat shows an empty label,
                        // and the chosen item is mapped back through
                        // ChoreEndRecurrenceEnum.valueOf.
                        EditChoreDropDown(
                            description = stringResource(id = R.string.chore_end_repeat),
                            items = ChoreEndRecurrenceEnum.entries,
                            selected = editChoreUIState.endRepeat?.stringRes?.let {
                                stringResource(
                                    id = it
                                )
                            } ?: ""
                        ) { recurrence ->
                            onEditChoreEvent(
                                EndRecurrenceSelectedEvent(
                                    ChoreEndRecurrenceEnum.valueOf(
                                        recurrence.name
                                    )
                                )
                            )
                        }
                    }

                    //End date section
                    AnimatedVisibility(visible = editChoreUIState.showRecurrenceEndDate) {
                        // Visibility here depends only on showRecurrenceEndDate, not on
                        // showRecurrenceEnd. This screen can therefore show the end date row even
                        // while the end-repeat dropdown is hidden.
                        EditChoreEndDate(editChoreUIState, onEditChoreEvent)
                    }
                }
            }

            //Delete button
            if (editChoreUIState.showDelete) {
                // Tapping this button does not delete anything. It sends ShowDeleteMessageEvent,
                // and DeleteChoreEvent is sent only when the delete dialog is confirmed.
                CoziButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = dimensionResource(id = R.dimen.dimen_size_24dp))
                        .padding(horizontal = dimensionResource(id = R.dimen.padding)),
                    onClick = { onEditChoreEvent(ShowDeleteMessageEvent) },
                    containerColor = ErrorBackground,
                    description = stringResource(id = R.string.button_delete),
                    shape = RoundedCornerShape(10.dp),
                ) { CoziText(text = stringResource(id = R.string.button_delete), fontSizeRes = R.dimen.text_size_17, color = Error) }
            }
        }

        //Cancel warning
        CoziDialog(
            showDialog = editChoreUIState.showCancelWarning,
            description = stringResource(id = R.string.discard_changes),
            confirmText = stringResource(id = R.string.button_discard_confirmation),
            cancelText = stringResource(id = R.string.button_cancel),
            onCancel = { onEditChoreEvent(DismissCancelMessageEvent) },
            onConfirmation = { onEditChoreEvent(NavBackEvent) }
        )

        //Delete warning
        CoziDialog(
            showDialog = editChoreUIState.showDeleteWarning,
            description = stringResource(id = R.string.are_you_sure),
            confirmText = stringResource(id = R.string.button_delete),
            cancelText = stringResource(id = R.string.button_cancel),
            onCancel = { onEditChoreEvent(DismissDeleteMessageEvent) },
            onConfirmation = { onEditChoreEvent(DeleteChoreEvent) }
        )

        //Snackbar message
        CoziSnackbar(
            visible = editChoreUIState.showMessage,
            message = editChoreUIState.message?.let { stringResource(it.messageRes) } ?: "",
            action = { onEditChoreEvent(HideMessageEvent) }
        )

        //Loading
        if (editChoreUIState.showLoading) CoziLoading()
    }
}

/**
 * T only constrains the item list. The callback is typed RecurrenceEnum, so callers have to
 * convert the chosen value back to their concrete enum. The dialog shows one CoziCheckedButton per
 * item, indexed through CoziRoundedColumn with itemCount = items.size, and each label comes from
 * the item's stringRes. Choosing an item calls onItemSelected before dismiss, so the event is sent
 * before the dialog closes. The row itself only shows the selected string passed in by the caller.
 */
@Composable
fun <T : RecurrenceEnum> EditChoreDropDown(
    description: String,
    items: List<T>,
    selected: String,
    onItemSelected: (RecurrenceEnum) -> Unit
) {
    // CoziDropdownRow supplies the visible flag and the dismiss action to dialogContent.
    // Cancelling the dialog uses the same dismiss, so closing without a choice sends no event.
    CoziDropdownRow(
        label = description,
        dialogContent = { visible, dismiss ->
            CoziDialog(showDialog = visible,
                actionItems = {
                    CoziRoundedColumn(
                        itemCount = items.size,
                        content = { index ->
                            val re = items[index]
                            val title = stringResource(re.stringRes)

                            CoziCheckedButton(
                                isSelected = false,
                                description = title,
                                onClick = {
                                    onItemSelected(re)
                                    dismiss()
                                },
                                content = {
                                    CoziText(
                                        modifier = Modifier.weight(1F),
                                        text = stringResource(re.stringRes),
                                        fontSizeRes = R.dimen.text_size_15
                                    )
                                })
                        }
                    )
                },
                onCancel = dismiss
            )
        },
        buttonContent = { CoziText(text = selected, fontSizeRes = R.dimen.text_size_15) }
    )
}

/**
 * Emits the row, the divider and the date picker as separate top-level nodes, so they are laid out
 * by the caller's Column. The date picker's open/closed flag is local. The chosen date leaves this
 * function only as UpdateDateTimeEvent.
 */
@Composable
fun EditChoreEndDate(
    editChoreUIState: EditChoreUIState,
    onEditChoreEvent: (EditChoreEvent) -> Unit
) {
    // rememberSaveable keeps the picker open across configuration changes. The button sets it to
    // true and updateDate sets it back to false.
    var showEndDatePicker by rememberSaveable { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .height(58.dp)
            .padding(horizontal = dimensionResource(id = R.dimen.padding)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.padding)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) makes the label take the remaining width, which pushes the date button to the
        // end of the row.
        CoziText(
            modifier = Modifier.weight(1f),
            text = stringResource(id = R.string.chore_end_date),
            fontSizeRes = R.dimen.text_size_15
        )
        // A null endDateLabel shows an empty button and gives it an empty description. The
        // contentPadding of zero, together with the 8.dp padding on the text, sets the button's
        // inner spacing.
        CoziButton(
            onClick = { showEndDatePicker = true },
            containerColor = NeutralGray,
            description = editChoreUIState.endDateLabel ?: "",
            contentPadding = PaddingValues(0.dp),
            shape = RoundedCornerShape(10.dp)
        ) { CoziText(modifier = Modifier.padding(horizontal = 8.dp), text = editChoreUIState.endDateLabel ?: "", fontSizeRes = R.dimen.text_size_17) }
    }
    // This divider sits below the end date row, at the same start inset as the divider above the
    // end-repeat dropdown.
    CoziDivider(
        modifier = Modifier
            .padding(start = dimensionResource(id = R.dimen.padding)),
        color = Color.LightGray, thickness = 1.dp
    )
    // rememberDatePickerState only uses endDateLong and the selectable-dates limit when the state
    // is first created. A later endDateLong in a new EditChoreUIState does not reset a picker
    // state that already exists.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = editChoreUIState.endDateLong,
        selectableDates = FutureDatesSelectable(editChoreUIState.datePickerStartLimit)
    )
    // updateDate closes the picker before sending UpdateDateTimeEvent, so the picker closes
    // whatever the handler then does with the value.
    CoziDatePicker(
        visible = showEndDatePicker,
        allowAllDates = true,
        updateDate = {
            showEndDatePicker = false
            onEditChoreEvent(
                UpdateDateTimeEvent(it)
            )
        },
        state = datePickerState
    )
}

/**
 * Sets both visibility flags, so this preview shows the full recurrence section with the
 * end-repeat dropdown and the end date row. The no-op callback makes every tap in the preview do
 * nothing.
 */
@Preview(name = "Empty screen")
@Composable
fun EditChoreScreenPreview() {
    val editChoreUIState = EditChoreUIState(
        choreName = "Tennis class",
        repeats = ChoreRecurrenceEnum.DAILY,
        endRepeat = ChoreEndRecurrenceEnum.ON_A_DATE,
        endDateLabel = "15/03/2025",
        showRecurrenceEnd = true,
        showRecurrenceEndDate = true
    )
    EditChoreScreen(editChoreUIState = editChoreUIState,{})
}

@Preview(name = "Loading screen")
@Composable
fun EditChoreScreenLoadingPreview() {
    // Only showLoading and the sample field values are set. All other flags keep the class
    // defaults, and the loading indicator is drawn over the form.
    val editChoreUIState = EditChoreUIState(
        showLoading = true,
        choreName = "Tennis class",
        repeats = ChoreRecurrenceEnum.DAILY,
        endRepeat = ChoreEndRecurrenceEnum.ON_A_DATE,
        endDateLabel = "15/03/2025"
    )
    EditChoreScreen(editChoreUIState = editChoreUIState,{})
}

@Preview(name = "Error screen")
@Composable
fun EditChoreScreenErrorPreview() {
    // Uses the same sample values as the first preview without the two visibility flags, so the
    // end-repeat and end date sections follow the class defaults.
    val editChoreUIState = EditChoreUIState(
        choreName = "Tennis class",
        repeats = ChoreRecurrenceEnum.DAILY,
        endRepeat = ChoreEndRecurrenceEnum.ON_A_DATE,
        endDateLabel = "15/03/2025"
    )
    EditChoreScreen(editChoreUIState = editChoreUIState,{})
}
