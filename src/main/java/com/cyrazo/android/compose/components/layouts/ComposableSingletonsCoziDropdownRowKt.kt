/*
 * Keeps two shared composable lambdas for a dropdown row. One draws a dialog that lists every
 * chore recurrence option. The other draws fixed placeholder button text. The dialog lambda takes
 * its visibility and dismiss callback as parameters, so the caller decides when it shows and what
 * closing does. Tapping any option only calls that same dismiss callback.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziCheckedButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.lists.chore.list.ChoreRecurrenceEnum

object `ComposableSingletons$CoziDropdownRowKt` {
    /**
     * Rows are looked up by index in ChoreRecurrenceEnum.entries, and itemCount uses the same
     * list's size, so the two stay in step. Each button is drawn unchecked, and its label string
     * is resolved twice: once for the button and once for the inner text, which gets weight 1f to
     * fill the row.
     */
    internal val lambda_1: @Composable (
        showDialog: Boolean,
        onDismiss: () -> Unit
    ) -> Unit = { showDialog, onDismiss ->
        CoziDialog(
            dialogContent = {
                CoziRoundedColumn(
                    itemCount = ChoreRecurrenceEnum.entries.size,
                    showDividers = true,
                    content = { index ->
                        val recurrence = ChoreRecurrenceEnum.entries[index]
                        CoziCheckedButton(
                            checked = false,
                            onClick = { onDismiss() },
                            text = stringResource(id = recurrence.stringRes),
                            content = {
                                CoziText(
                                    text = stringResource(id = recurrence.stringRes),
                                    fontSizeRes = R.dimen.text_size_15,
                                    modifier = Modifier.weight(1f),
                                )
                            },
                        )
                    },
                )
            },
            showDialog = showDialog,
            onDismiss = onDismiss,
        )
    }

    internal val lambda_2: @Composable () -> Unit = {
        CoziText(text = "Button Content", fontSizeRes = R.dimen.text_size_15)
    }
}
