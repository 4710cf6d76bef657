/*
 * Builds a single reminder row that shows the label of the current reminder, with dialog content
 * listing every ReminderType as a checkable option. The caller owns the state: currentReminder is
 * a minutes value, compared against each entry's minutesBefore to mark it as selected, and picking
 * an entry reports its minutesBefore back through updateReminder.
 */
package com.cyrazo.android.onboarding.accountholder.events.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziCheckedButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.layouts.CoziDropdownRow
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType
import com.cyrazo.android.onboarding.accountholder.events.enums.toReminderType

/**
 * The outer rounded column holds only the one dropdown row.
 */
private const val REMINDER_COLUMN_COUNT = 1

@Composable
fun OnboardingReminderView(
    currentReminder: Int,
    updateReminder: (Int) -> Unit,
) {
    CoziRoundedColumn(itemCount = REMINDER_COLUMN_COUNT) {
        CoziDropdownRow(
            rowLabel = stringResource(R.string.label_reminder),
            dialogContent = { isDialogOpen, dismissDialog ->
                CoziDialog(
                    showDialog = isDialogOpen,
                    actionItems = {
                        CoziRoundedColumn(itemCount = ReminderType.entries.size) { index ->
                            val reminderType = ReminderType.entries[index]
                            val text = stringResource(reminderType.nameResourceId)

                            // The remember keys rebuild the click lambda only when the callback,
                            // entry or dismiss action changes, so recompositions keep the same
                            // handler.
                            CoziCheckedButton(
                                isSelected = reminderType.minutesBefore == currentReminder,
                                description = text,
                                // Selecting an option stores it and closes the dialog
                                onClick = remember(updateReminder, reminderType, dismissDialog) {
                                    {
                                        // The caller gets the minutes number rather than the enum,
                                        // so the next currentReminder is matched against
                                        // minutesBefore the same way.
                                        updateReminder(reminderType.minutesBefore)
                                        dismissDialog()
                                    }
                                },
                            ) {
                                CoziText(
                                    text = text,
                                    modifier = Modifier.weight(1f),
                                    fontSizeRes = R.dimen.text_size_15,
                                )
                            }
                        }
                    },
                    onCancel = dismissDialog,
                )
            },
        ) {
            // The collapsed row converts the stored minutes back to a ReminderType only to look up
            // its display name.
            CoziText(
                text = stringResource(currentReminder.toReminderType().nameResourceId),
                fontSizeRes = R.dimen.text_size_15,
            )
        }
    }
}
