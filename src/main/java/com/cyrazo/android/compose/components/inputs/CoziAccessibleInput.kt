/*
 * A themed TextField whose text is held by the caller: input is shown as given, and every change
 * goes out through onInputChanged, including the clear button. The field therefore updates only
 * once the caller passes the new value back. Focus is driven by the focused flag through a
 * remembered FocusRequester, and focus changes are reported through onFocusChanged.
 */
package com.cyrazo.android.compose.components.inputs

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.extensions.accessibilityDefaults
import com.cyrazo.android.compose.ui.theme.ClearSearchGray

/**
 * Rounded text field on backgroundColor with the hint as placeholder, an optional leading icon and,
 * while there is text, a clear button that empties it. focused = true asks for the focus;
 * keepKeyboardOpen keeps it when Done is pressed.
 */
@Composable
fun CoziAccessibleInput(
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
    focused: Boolean = false,
    keepKeyboardOpen: Boolean = false,
    capitalizeFirstLetter: Boolean = true,
) {
    // Read during composition, because CompositionLocals can only be read there, while the Done
    // handler runs later outside it.
    val focusManager = LocalFocusManager.current
    // Remembered so the same requester stays attached to the field across recompositions.
    val focusRequester = remember { FocusRequester() }
    // Keyed on focused, so it runs on first composition and whenever the flag changes. Setting the
    // flag to false does not clear focus; only true requests it.
    LaunchedEffect(focused) {
        if (focused) focusRequester.requestFocus()
    }
    // The field takes no modifier from the caller: accessibility defaults, the requester and the
    // focus callback are always applied. Only the Done action gets a handler, which clears focus
    // unless keepKeyboardOpen is set. Capitalization is by sentence unless capitalizeFirstLetter
    // is false.
    TextField(
        value = input,
        onValueChange = onInputChanged,
        modifier = Modifier
            .fillMaxWidth()
            .accessibilityDefaults()
            .focusRequester(focusRequester)
            .onFocusChanged(onFocusChanged),
        enabled = enabled,
        singleLine = singleLine,
        placeholder = { CoziText(text = hint, fontSizeRes = R.dimen.text_size_17, color = textColor) },
        leadingIcon = icon,
        trailingIcon = if (showClear && enabled && input.isNotEmpty()) {
            {
                // Asks the caller for empty text; once input comes back empty, the icon disappears
                // on the next composition.
                IconButton(onClick = { onInputChanged("") }) {
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = stringResource(R.string.cdesc_clear_input),
                        tint = ClearSearchGray
                    )
                }
            }
        } else {
            // Null removes the trailing slot entirely, e.g. while disabled, while empty or with
            // showClear false.
            null
        },
        keyboardOptions = KeyboardOptions(
            capitalization = if (capitalizeFirstLetter) KeyboardCapitalization.Sentences else KeyboardCapitalization.None,
            keyboardType = keyboardType,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions(onDone = { if (!keepKeyboardOpen) focusManager.clearFocus() }),
        shape = RoundedCornerShape(10.dp),
        colors = TextFieldDefaults.colors(
            focusedTextColor = textColor,
            unfocusedTextColor = textColor,
            focusedContainerColor = backgroundColor,
            unfocusedContainerColor = backgroundColor,
            disabledContainerColor = backgroundColor,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
        ),
    )
}
