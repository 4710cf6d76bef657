/*
 * Shows a dialog listing the given colors as checkable rows, each with the color's name and a
 * swatch drawn from its hex value. Tapping a row reports that row's index and then closes the
 * dialog.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.shared

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.buttons.CoziCheckedButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState

@Composable
fun OnboardingColorMenu(
    show: Boolean,
    colors: List<ColorState>,
    selectedIdx: Int,
    updateColor: (Int) -> Unit,
    dismissMenu: () -> Unit
) {
    CoziDialog(
        showDialog = show,
        onCancel = dismissMenu
    ) {
        // There is one row per color, and the row index is both the list position and the value
        // passed to updateColor, so colors must keep the same order while the menu is open. A
        // selectedIdx outside 0 until colors.size, such as -1, leaves every row unchecked.
        CoziRoundedColumn(
            itemCount = colors.size
        ) { index ->
            val isSelected = selectedIdx == index
            val name = colors[index].name

            // The chosen index is reported before dismissMenu runs, so a caller that reads its
            // selection on dismissal already sees the new value.
            CoziCheckedButton(
                isSelected = isSelected,
                description = name,
                onClick = {
                    updateColor(index)
                    dismissMenu()
                }
            ) {
                CoziText(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 8.dp),
                    text = name,
                    fontSizeRes = R.dimen.text_size_15
                )

                // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
                // IllegalArgumentException for a hexValue it cannot parse.
                CoziAttendee(
                    color = android.graphics.Color.parseColor(colors[index].hexValue)
                )
            }
        }
    }
}
