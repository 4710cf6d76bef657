/*
 * Renders a full-width Material text field with a localized label. Its focused underline takes the
 * caller's color int, and its other colors come from app resources. The caller controls the value:
 * txtValue is shown and each edit goes to txtValueChange, so the text changes only when a new
 * txtValue is passed in. The keyboard offers sentence capitalization, autocorrect and a Done
 * action that calls onDone.
 */
package com.cyrazo.android.compose.components.inputs

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import com.cyrazo.android.R

@Composable
fun CoziInput(
    @StringRes stringRes: Int,
    @ColorInt color: Int,
    txtValue: String,
    txtValueChange: (String) -> Unit,
    onDone: () -> Unit,
) {
    val transparentWhite = colorResource(id = R.color.transparent_white_v2)
    val darkGray = colorResource(id = R.color.dark_gray)
    val darkBlack = colorResource(id = R.color.dark_black)
    // indicator reads the same dark_black resource as darkBlack, so the unfocused underline
    // matches the focused label color.
    val indicator = colorResource(id = R.color.dark_black)

    // Color(color) reads the int as ARGB, so 0xFF0000FF gives an opaque blue underline while the
    // field is focused.
    val textFieldColors = TextFieldDefaults.textFieldColors(
        backgroundColor = transparentWhite,
        focusedIndicatorColor = Color(color),
        unfocusedIndicatorColor = indicator,
        focusedLabelColor = darkBlack,
        unfocusedLabelColor = darkGray
    )

    TextField(
        value = txtValue,
        onValueChange = txtValueChange,
        modifier = Modifier.fillMaxWidth(1f),
        enabled = true,
        label = {
            Text(text = stringResource(id = stringRes))
        },
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Sentences,
            autoCorrectEnabled = true,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        colors = textFieldColors
    )
}
