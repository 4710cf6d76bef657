/*
 * Shows a rounded card with a "repeats" dropdown row whose dialog lists each RecurrenceType
 * constant as a checked button, plus an optional warning row below it. The current value arrives
 * as a plain string and is matched against enum names to mark the selection. Picking a row reports
 * the chosen name through updateRecurrence and then closes the dialog. The view keeps no state, so
 * the caller must pass the new value back in for the selection to move.
 */
package com.cyrazo.android.onboarding.accountholder.events.views

import androidx.annotation.StringRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziCheckedButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.layouts.CoziDropdownRow
import com.cyrazo.android.compose.components.layouts.CoziErrorRow
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.data.model.calendar.enums.RecurrenceType

/**
 * Count handed to the outer CoziRoundedColumn, which wraps exactly one Column.
 */
private const val REPEATS_COLUMN_COUNT = 1

/**
 * With the default no-op updateRecurrence, tapping a row only closes the dialog and the shown
 * value never changes.
 */
@Composable
fun OnboardingRecurrenceView(
    currentRecurrence: String,
    @StringRes warningResourceId: Int? = null,
    updateRecurrence: (String) -> Unit = {},
) {
    CoziRoundedColumn(REPEATS_COLUMN_COUNT) {
        // animateContentSize lets the card grow or shrink smoothly when the warning row appears or
        // disappears.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .animateContentSize(),
        ) {
            CoziDropdownRow(
                rowLabel = stringResource(id = R.string.label_repeats),
                dialogContent = { showDialog, closeDialog ->
                    CoziDialog(
                        showDialog,
                        actionItems = {
                            CoziRoundedColumn(
                                itemCount = RecurrenceType.entries.size
                            ) {
                                // The lambda's index runs from 0 until the itemCount passed
                                // above, so it always lands inside RecurrenceType.entries, one row
                                // per enum constant in declaration order.
                                val recurrenceType = RecurrenceType.entries[it]
                                // Selection is an exact string match against the enum name, so a
                                // currentRecurrence with different casing or spacing leaves every
                                // row unchecked.
                                CoziCheckedButton(
                                    isSelected = currentRecurrence == recurrenceType.name,
                                    description = recurrenceType.name,
                                    onClick = {
                                        updateRecurrence(recurrenceType.name)
                                        closeDialog()
                                            }
                                ) {
                                    CoziText(
                                        text = recurrenceType.name,
                                        modifier = Modifier.weight(1F),
                                        fontSizeRes = R.dimen.text_size_15,
                                    )
                                }
                            }
                        },
                        onCancel = closeDialog
                    )
                },
                selectedItem = {
                    CoziText(
                        text = currentRecurrence,
                        fontSizeRes = R.dimen.text_size_15,
                    )
                }
            )

            // A null warningResourceId omits the error row entirely rather than showing an empty
            // one.
            if (warningResourceId != null) {
                CoziErrorRow(
                    stringRes = warningResourceId,
                    modifier = Modifier
                        .padding(start = 8.dp, bottom = 8.dp)
                )
            }
        }
    }
}
