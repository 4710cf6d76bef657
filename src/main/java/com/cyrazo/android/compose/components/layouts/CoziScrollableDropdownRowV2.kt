package com.cyrazo.android.compose.components.layouts

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextDecoration.Companion.Underline
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.texts.CoziText

/**
 *A list item that contains a [label], a [Icon], a [CoziRoundedColumn] and an arbitrary [trailingContent].
 *When the button is clicked, shows a [CoziDialog] with [items].
 *
 * @param modifier [Modifier] to apply to this row
 * @param label [String] to use as the dropdown row label
 * @param items [String] items to show in the dropdown
 * @param onItemSelected [Int] and [String] callback that will be triggered when one of the items of the dropdown is selected
 * @param trailingContent arbitrary composable function for the content at the end of the row
 * @param icon [ImageVector]
 */
@Composable
fun CoziScrollableDropdownRowV2(
    modifier: Modifier = Modifier,
    label: String,
    items: List<String>,
    onItemSelected: (position: Int, member: String) -> Unit,
    trailingContent: @Composable () -> Unit,
    icon: ImageVector? = null
) {
    // rememberSaveable keeps the dialog open across configuration changes and process recreation,
    // where plain remember would close it.
    var showDialog by rememberSaveable { mutableStateOf(false) }

    // The whole row is the click target and opens the dialog; the 48dp minimum height keeps that
    // target usable even when the label is short.
    Row(
        modifier = modifier
            .defaultMinSize(minHeight = 48.dp)
            .clickable { showDialog = true }
            .padding(horizontal = dimensionResource(id = R.dimen.padding)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.padding)),
    ) {
        // Weight 2 makes the label take all width left after the unweighted trailing content and
        // icon.
        CoziText(
            modifier = Modifier.weight(2f),
            text = label,
            fontSizeRes = R.dimen.text_size_15,
        )

        // The dialog is declared inside the row but only shows while showDialog is true, so its
        // placement does not affect the row layout.
        CoziDialog(
            openDialog = showDialog,
            onDismissRequest = { showDialog = false },
            dialogContent = {
                CoziRoundedColumn(
                    items.size,
                    isContentScrollable = true
                ) { member ->
                    val text = items[member]
                    // The lambda receives an index into items, not the item itself, so the text is
                    // looked up here and both the index and text are passed to onItemSelected.
                    CoziText(
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                // The callback runs before the dialog closes, so it still sees the
                                // dialog as open if it reads that state.
                                onItemSelected(member, text)
                                showDialog = false
                            }
                            .padding(all = dimensionResource(R.dimen.padding)),
                        text = text,
                        fontSizeRes = R.dimen.text_size_15
                    )
                }
            },
        )

        trailingContent()

        // With no icon, nothing is drawn and no trailing space is reserved beyond the row's
        // spacing.
        icon?.let {
            // The 4dp start padding sits inside the 24dp size, so the glyph draws in a 20dp area.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier
                    .size(24.dp)
                    .padding(start = 4.dp),
                tint = Color.Gray
            )
        }
    }
}

/**
 * Empty items give a dialog with no rows; the preview only shows the closed row.
 */
@Preview(showBackground = true)
@Composable
fun CoziScrollableDropdownRowV2FoldPreview() {
    CoziScrollableDropdownRowV2(
        modifier = Modifier.background(Color.White),
        label = "First Text",
        items = listOf(),
        onItemSelected = { _, _ -> },
        trailingContent = {
            CoziText(
                text = "Other info",
                fontSizeRes = R.dimen.text_size_small,
                textDecoration = Underline,
            )
        },
        icon = Icons.Rounded.UnfoldMore
    )
}

@Preview(showBackground = true)
@Composable
fun CoziScrollableDropdownRowV2ChevronPreview() {
    CoziScrollableDropdownRowV2(
        modifier = Modifier.background(Color.White),
        label = "First Text",
        items = listOf(),
        onItemSelected = { _, _ -> },
        trailingContent = {
            CoziText(
                text = "Other info",
                fontSizeRes = R.dimen.text_size_small,
                textDecoration = Underline,
            )
        },
        icon = Icons.Rounded.ChevronRight
    )
}
