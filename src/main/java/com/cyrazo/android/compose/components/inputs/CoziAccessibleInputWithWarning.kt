/*
 * Wraps CoziAccessibleInput in a column with a rounded, tinted background and, when an error
 * resource is given, adds an error row beneath it. Every input parameter passes straight through
 * to the inner input, so only errorRes changes what this wrapper shows.
 */
package com.cyrazo.android.compose.components.inputs

import androidx.annotation.StringRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.components.layouts.CoziErrorRow

/**
 * A null errorRes means no error row is shown. Switching errorRes between null and a resource adds
 * or removes the row, and the column then resizes.
 */
@Composable
fun CoziAccessibleInputWithWarning(
    @StringRes errorRes: Int?,
    enabled: Boolean,
    hint: String,
    input: String,
    backgroundColor: Color,
    textColor: Color,
    onInputChanged: (String) -> Unit,
    icon: @Composable (() -> Unit)? = null,
    showClear: Boolean = true,
    imeAction: ImeAction = ImeAction.Done,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = false,
    onFocusChanged: (FocusState) -> Unit = {},
    focused: Boolean = false
) {
    // animateContentSize comes before background in the chain, so the rounded 10 dp background is
    // drawn at the animated size. The column's size therefore changes smoothly, not abruptly, as
    // the error row comes and goes.
    Column(
        modifier = Modifier
            .animateContentSize()
            .background(
                color = backgroundColor,
                shape = RoundedCornerShape(10.dp)
            ),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The inner input receives the same backgroundColor that the column paints behind it.
        CoziAccessibleInput(
            enabled = enabled,
            hint = hint,
            input = input,
            backgroundColor = backgroundColor,
            textColor = textColor,
            onInputChanged = onInputChanged,
            icon = icon,
            showClear = showClear,
            imeAction = imeAction,
            keyboardType = keyboardType,
            singleLine = singleLine,
            onFocusChanged = onFocusChanged,
            focused = focused,
        )
        // Only a non-null resource id adds the row. The row is indented 8 dp from the start and
        // bottom edges and sits 4 dp below the input because of the column's spacing.
        errorRes?.let {
            CoziErrorRow(
                stringRes = it,
                modifier = Modifier.padding(start = 8.dp, bottom = 8.dp),
            )
        }
    }
}
