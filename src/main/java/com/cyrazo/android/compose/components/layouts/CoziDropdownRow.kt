package com.cyrazo.android.compose.components.layouts

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * Row that displays a clickable item. When clicked, a [dialogContent] is expected to appear. The row has two main
 * parts:
 * 1. [rowLabel] to show the current label for the row
 * 2. [selectedItem] to represent a component that will show the selected item after the dialog appears
 * @param rowLabel Label for the row
 * @param dialogContent Composable lambda to be used as content for the dialog
 * @param selectedItem Composable to be used as content to represent the selected item when the dialog appears.
 * This parameter is expected to receive any composable component having a selected item (see example below)
 *
 * Example:
 * ```
 *     CoziDropdownRow(
 *                 rowLabel = stringResource(id = R.string.notification_leave_time),
 *                 dialogContent = { isShown, onDismiss ->
 *                     CoziNotiTime(
 *                         onDismiss = onDismiss,
 *                         showDialog = isShown,
 *                         dialogButtons = {},
 *                         isDateFirst = false,
 *                         setReminder = {}
 *                     )
 *                 },
 *                 selectedItem = { CoziSelectedTimeText(text = "3:30 PM") },
 *             )
 * ```
 */
@Composable
fun CoziDropdownRow(
    rowLabel: String,
    dialogContent: @Composable (Boolean, () -> Unit) -> Unit,
    selectedItem: @Composable () -> Unit,
) {
    // Saved with rememberSaveable so the dialog's open state survives configuration changes and
    // process recreation. Clicking the row sets it to true, and only the dismiss callback passed
    // to dialogContent sets it back.
    var showDialog by rememberSaveable { mutableStateOf(false) }
    // The whole row is one button, so the label, selected item and chevron share a single click
    // target and a single content description built from rowLabel.
    CoziButton(
        contentPadding = ButtonDefaults.TextButtonWithIconContentPadding,
        onClick = { showDialog = true },
        description = stringResource(R.string.cdesc_dropdown_row, rowLabel),
        content = {
            CoziText(
                modifier = Modifier
                    .weight(1f)
                    .padding(end = dimensionResource(R.dimen.padding)),
                text = rowLabel,
                R.dimen.text_size_15
            )

            dialogContent(showDialog) { showDialog = false }

            selectedItem()
            Image(
                painter = painterResource(R.drawable.double_chevron),
                contentDescription = null,
                modifier = Modifier
                    .wrapContentSize()
                    .padding(start = 4.dp)
            )
        }
    )
}

/**
 * Overload where only the right-hand part is clickable. The label sits outside the button, and the
 * caller supplies the modifier.
 */
@Composable
fun CoziDropdownRow(
    modifier: Modifier = Modifier,
    label: String,
    dialogContent: @Composable (Boolean, () -> Unit) -> Unit,
    buttonContent: @Composable () -> Unit,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.padding)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(id = R.dimen.padding)
        )
    ) {
        // With weights 2 and 1, the label takes two thirds of the width left after the spacing and
        // the button takes one third.
        CoziText(
            modifier = Modifier.weight(2f),
            text = label,
            R.dimen.text_size_15
        )
        // Declared inside the Row content, so the flag belongs to this call site. rememberSaveable
        // keeps it across configuration changes, so an open dialog stays open after rotation.
        var showDialog by rememberSaveable { mutableStateOf(false) }
        // The dialog is composed on every recomposition and receives the visibility flag instead
        // of being added conditionally. The dialog itself must hide when the flag is false; the
        // dismiss lambda only resets the flag.
        dialogContent(showDialog) { showDialog = false }

        // The button has zero padding and a leading weighted Spacer, so buttonContent and the
        // chevron are pushed to the right edge of the button's third.
        CoziButton(
            modifier = Modifier.weight(1f),
            onClick = { showDialog = true },
            description = "",
            contentPadding = PaddingValues(0.dp),
            content = {
                Spacer(
                    modifier = Modifier.weight(1f)
                )
                buttonContent()
                Image(
                    painter = painterResource(R.drawable.double_chevron),
                    contentDescription = null,
                    modifier = Modifier
                        .wrapContentSize()
                        .padding(start = 4.dp)
                )
            }

        )
    }
}

/**
 * Example of CoziDropdownRow
 * The content in items are fake
 */
@Preview
@Composable
fun CoziDropDownRowPreview() {
    // The dialog lambda ignores both arguments, so clicking in the preview shows no dialog.
    CoziDropdownRow(
        modifier = Modifier.background(Color.White),
        label = "First Text",
        dialogContent = { isShown, onDismiss -> },
        buttonContent = {
            CoziText(text = "Second Text", fontSizeRes = R.dimen.text_size_15)
        }
    )
}
