/*
 * Shows the chores invite as a CoziDialog whose visibility is kept in its own remembered state,
 * starting visible. Either button sets that state to false and calls the matching callback. The
 * caller therefore only supplies what each choice does, not how the dialog closes.
 */
package com.cyrazo.android.home.lists.chore.invite

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziDialog

@Composable
fun ChoresInviteDialog(
    onConfirmation: () -> Unit,
    onDismissDialog: () -> Unit
) {
    // Nothing sets this back to true, so once hidden the dialog stays hidden until this composable
    // leaves and re-enters composition.
    val openDialog = remember { mutableStateOf(true) }
    CoziDialog(
        showDialog = openDialog.value,
        description = stringResource(R.string.chore_invite_dialog_description),
        title = stringResource(R.string.chore_invite_dialog_title),
        confirmText = stringResource(R.string.meal_planner_invite_get_started),
        cancelText = stringResource(R.string.button_not_now),
        onCancel = remember(onDismissDialog) {
            {
                onDismissDialog()
                openDialog.value = false
            }
        },
        onConfirmation = remember(onConfirmation) {
            {
                // Hidden before the callback runs, so the dialog is already marked closed when the
                // caller starts the chores activity.
                openDialog.value = false
                onConfirmation()
            }
        },
        icon = {
            Image(
                painter = painterResource(R.drawable.ic_toiletries),
                contentDescription = stringResource(R.string.cdesc_chore_toiletries),
                modifier = Modifier.padding(
                    horizontal = dimensionResource(R.dimen.padding)
                )
            )
        }
    )
}

@Preview
@Composable
fun ChoresInviteDialogPreview() {
    // With empty callbacks the preview's buttons only hide the dialog.
    ChoresInviteDialog({}, {})
}
