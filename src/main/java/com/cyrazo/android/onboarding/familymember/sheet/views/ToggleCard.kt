/*
 * Draws a white rounded card with a caption above labelled radio-button rows, one for each label
 * and selected-state pair in toggleOptions. Tapping a row reports only its index through
 * onToggled. The card keeps no state, so a radio button changes only when the caller passes new
 * pairs. For example, with [("Email", true), ("SMS", false)], tapping the second row calls
 * onToggled(1).
 */
package com.cyrazo.android.onboarding.familymember.sheet.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText

@Composable
fun ToggleCard(
    caption: String,
    toggleOptions: List<Pair<String, Boolean>>,
    onToggled: (Int) -> Unit
) {
    // The same 12dp value serves as the vertical spacing and the corner radius.
    val cardPadding = dimensionResource(R.dimen.dimen_size_12dp)

    // Padding comes before background, so the vertical space lies outside the white rounded area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = cardPadding)
            .background(Color.White, RoundedCornerShape(cardPadding)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Sets the caption's inset on the left, top and right.
        val padding = dimensionResource(R.dimen.padding)
        CoziText(
            modifier = Modifier.padding(
                start = padding,
                top = padding,
                end = padding
            ),
            text = caption,
            fontSizeRes = R.dimen.text_size_15
        )
        // The index from this lambda selects the pair for the row, so toggleOptions must not be
        // shorter than itemCount.
        CoziRoundedColumn(itemCount = toggleOptions.size) { index ->
            val toggle = toggleOptions[index]
            // Keeps the same click lambda across recompositions until the index or callback
            // changes.
            val onClick: () -> Unit = remember(index, onToggled) { { onToggled(index) } }
            CoziButton(
                onClick = onClick,
                description = stringResource(id = if (toggle.second) R.string.cdesc_row_enabled else R.string.cdesc_row_disabled, toggle.first)
            ) {
                CoziText(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = padding),
                    text = toggle.first,
                    fontSizeRes = R.dimen.text_size_15
                )
                RadioButton(
                    selected = toggle.second,
                    onClick = null
                )
            }
        }
    }
}
