package com.cyrazo.android.compose.components.texts

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.extensions.accessibilityDefaults
import com.cyrazo.android.compose.ui.theme.Error

import kotlinx.coroutines.launch

/**
 * Heights in dp for the whole column and for the text field alone.
 */
private const val MAX_HEIGHT_CONTAINER = 400
private const val MAX_HEIGHT_INPUT_TEXT = 300

/**
 * Single text field with optional hint, leading and trailing icons, an inline error message and a
 * character counter. Hint visibility is chosen by showHint, not by whether input is empty.
 */
@Composable
fun CoziTextInput(
    modifier: Modifier = Modifier,
    textFieldModifier: Modifier = Modifier.defaultMinSize(minHeight = 36.dp),
    showHint: Boolean,
    hint: String,
    input: String,
    backgroundColor: Color,
    hintColor: Color,
    onInputChanged: (String) -> Unit,
    singleLine: Boolean = true,
    imeAction: ImeAction = ImeAction.Done,
    onKeyboardDone: (() -> Unit)? = null,
    onFocusChanged: (FocusState) -> Unit = {},
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    textStyle: TextStyle = TextStyle.Default,
    enabled: Boolean = true,
    colors: TextFieldColors = TextFieldDefaults.colors(),
    isError: Boolean = false,
    @DrawableRes errorIconRes: Int = R.drawable.ic_error,
    onTrailingIconClick: (() -> Unit)? = null,
    trailingIconTint: Color = Color.Unspecified,
    @StringRes errorMessageRes: Int? = null,
    errorLeadingIcon: @Composable (() -> Unit)? = null,
    showCounter: Boolean = false,
    maxLength: Int = -1
) {
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current

    val interactionSource = remember { MutableInteractionSource() }

    val focusRequester = remember { FocusRequester() }
    // Not remembered, so a new requester is made on every recomposition; the focus callback and
    // the counter modifier both read the instance from the same pass.
    val bringIntoViewRequester = BringIntoViewRequester()
    val composeScope = rememberCoroutineScope()
    // An error forces a trailing slot even when no trailingIcon is given, so the error icon can
    // show; with neither present the slot stays null and the decoration box reserves no space for
    // it.
    val isTrailingIconEnabled = isError || trailingIcon != null
    val trailingIconComposable: (@Composable () -> Unit)? =
        if (isTrailingIconEnabled) {
            { CoziTextInputTrailing(isError, onTrailingIconClick, errorIconRes, trailingIconTint, trailingIcon) }
        } else {
            null
        }
    // Disabled text is always forced to light gray, overriding any color in the caller's textStyle
    // and the disabled text color in colors.
    val safeTextStyle =
        if (enabled) {
            textStyle
        } else {
            // copy keeps every other style setting, such as size and weight, and replaces only the
            // color.
            textStyle.copy(color = Color.LightGray)
        }

    // The outer cap of 400dp leaves 100dp under the 300dp field cap for the error row and the
    // counter.
    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(max = MAX_HEIGHT_CONTAINER.dp)
    ) {
        // The value is fully controlled by the caller; text only changes when onInputChanged feeds
        // the new string back in as input.
        BasicTextField(
            value = input,
            onValueChange = onInputChanged,
            modifier =
                textFieldModifier
                    .heightIn(max = MAX_HEIGHT_INPUT_TEXT.dp)
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .onFocusChanged(onFocusChanged)
                    .onFocusEvent { event ->
                        composeScope.launch {
                            // Scroll the field into view once it gains focus
                            if (event.isFocused) {
                                // The requester is only attached to the counter, so this scrolls
                                // the counter below the field into view; with showCounter false it
                                // has no node to bring into view.
                                bringIntoViewRequester.bringIntoView()
                            }
                        }
                    }
                    .accessibilityDefaults()
                    .background(backgroundColor, RoundedCornerShape(10.dp)),
            enabled = enabled,
            readOnly = false,
            textStyle = safeTextStyle,
            keyboardOptions =
                KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    autoCorrectEnabled = true,
                    keyboardType = KeyboardType.Text,
                    imeAction = imeAction
                ),
            keyboardActions =
                if (imeAction == ImeAction.Done) {
                    KeyboardActions(
                        onDone = {
                            onKeyboardDone?.invoke()
                            softwareKeyboardController?.hide()
                            focusManager.clearFocus()
                        }
                    )
                } else {
                    KeyboardActions()
                },
            singleLine = singleLine,
            interactionSource = interactionSource,
            decorationBox = { innerTextField ->
                TextFieldDefaults.DecorationBox(
                    value = input,
                    innerTextField = innerTextField,
                    enabled = enabled,
                    singleLine = singleLine,
                    visualTransformation = VisualTransformation.None,
                    interactionSource = interactionSource,
                    isError = isError,
                    placeholder =
                        if (showHint) {
                            { Text(text = hint, color = hintColor) }
                        } else {
                            null
                        },
                    leadingIcon = leadingIcon,
                    trailingIcon = trailingIconComposable,
                    colors = colors
                )
            }
        )
        // The message row needs both an error state and a message; isError without errorMessageRes
        // only switches the field and the trailing icon into error styling.
        if (isError && errorMessageRes != null) {
            Row(
                modifier =
                    Modifier
                        .padding(start = if (leadingIcon != null) 52.dp else 16.dp)
                        .padding(top = 2.dp)
                        .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spacer is only added when an error icon exists, so a message without an icon
                // starts right at the padding.
                errorLeadingIcon?.run {
                    this()
                    Spacer(modifier = Modifier.width(4.dp))
                }
                Text(stringResource(errorMessageRes), color = Error)
            }
        }
        // Counter counts UTF-16 chars via String.length, so a character outside the basic plane
        // counts as 2.
        if (showCounter) {
            CoziText(
                modifier =
                    Modifier
                        .bringIntoViewRequester(bringIntoViewRequester)
                        .fillMaxWidth()
                        .padding(dimensionResource(R.dimen.padding)),
                text = "${input.length}/$maxLength",
                fontSizeRes = R.dimen.text_size_15,
                color = if (isError) Error else Color.Black,
                textAlign = TextAlign.End
            )
        }
    }
}

/**
 * Previews share one transparent color setup; only the flags under test differ between them.
 */
@Preview(showBackground = true)
@Composable
fun CoziTextInputPreview() {
    CoziTextInput(
        modifier = Modifier.height(IntrinsicSize.Min).padding(top = dimensionResource(id = R.dimen.padding)).padding(horizontal = dimensionResource(id = R.dimen.padding)),
        showHint = true,
        hint = stringResource(id = R.string.chore_chore_hint),
        input = "",
        backgroundColor = Color.White,
        hintColor = Color.Gray,
        onInputChanged = {},
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        ),
        errorMessageRes = R.string.chore_edit_input_inline_error
    )
}

@Preview(showBackground = true)
@Composable
fun CoziTextInputErrorPreview() {
    CoziTextInput(
        modifier = Modifier.height(IntrinsicSize.Min).padding(top = dimensionResource(id = R.dimen.padding)).padding(horizontal = dimensionResource(id = R.dimen.padding)),
        showHint = true,
        hint = stringResource(id = R.string.chore_chore_hint),
        input = "",
        backgroundColor = Color.White,
        hintColor = Color.Gray,
        onInputChanged = {},
        leadingIcon = {
            Icon(
                painter = painterResource(R.drawable.ic_chores_24),
                contentDescription = "",
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
        },
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent,
            errorIndicatorColor = Color.Transparent
        ),
        isError = true,
        errorMessageRes = R.string.chore_edit_input_inline_error,
        errorLeadingIcon = {
            Icon(
                painter = painterResource(R.drawable.ic_chores_24),
                contentDescription = "",
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
        }
    )
}

@Preview(showBackground = true)
@Composable
fun CoziTextInputErrorLeadingIconPreview() {
    CoziTextInput(
        modifier = Modifier.height(IntrinsicSize.Min).padding(top = dimensionResource(id = R.dimen.padding)).padding(horizontal = dimensionResource(id = R.dimen.padding)),
        showHint = true,
        hint = stringResource(id = R.string.chore_chore_hint),
        input = "",
        backgroundColor = Color.White,
        hintColor = Color.Gray,
        onInputChanged = {},
        leadingIcon = {
            Icon(
                painter = painterResource(R.drawable.ic_chores_24),
                contentDescription = "",
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified
            )
        },
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        ),
        isError = true,
        errorMessageRes = R.string.chore_edit_input_inline_error
    )
}

@Preview(showBackground = true)
@Composable
fun CoziTextInputErrorNoLeadingIconPreview() {
    CoziTextInput(
        modifier = Modifier.height(IntrinsicSize.Min).padding(top = dimensionResource(id = R.dimen.padding)).padding(horizontal = dimensionResource(id = R.dimen.padding)),
        showHint = true,
        hint = stringResource(id = R.string.chore_chore_hint),
        input = "",
        backgroundColor = Color.White,
        hintColor = Color.Gray,
        onInputChanged = {},
        colors = TextFieldDefaults.colors(
            focusedTextColor = Color.Black,
            unfocusedTextColor = Color.Black,
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            errorContainerColor = Color.White,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        ),
        isError = true,
        errorMessageRes = R.string.chore_edit_input_inline_error
    )
}

/**
 * The disabled preview passes transparent focused and unfocused text colors, but safeTextStyle
 * still draws the text light gray.
 */
@Preview(showBackground = true)
@Composable
fun CoziTextInputDisabledPreview() {
    CoziTextInput(
        modifier = Modifier.height(IntrinsicSize.Min).padding(top = dimensionResource(id = R.dimen.padding)).padding(horizontal = dimensionResource(id = R.dimen.padding)),
        showHint = true,
        hint = stringResource(id = R.string.chore_chore_hint),
        input = "Disabled",
        backgroundColor = Color.White,
        hintColor = Color.Gray,
        onInputChanged = {},
        enabled = false,
        colors =
            TextFieldDefaults.colors(
                focusedTextColor = Color.Transparent,
                unfocusedTextColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                errorContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.LightGray,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            ),
        errorMessageRes = R.string.chore_edit_input_inline_error
    )
}

@Preview(showBackground = true)
@Composable
fun CoziTextInputWrapPreview() {
    CoziTextInput(
        modifier = Modifier.background(Color.Gray).padding(top = dimensionResource(id = R.dimen.padding)).padding(horizontal = dimensionResource(id = R.dimen.padding)),
        showHint = true,
        hint = stringResource(id = R.string.chore_chore_hint),
        input =
            "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Aenean tempor dui non eros " +
                "suscipit, ac molestie lacus condimentum. Nullam sodales efficitur lobortis. Etiam " +
                "egestas augue aliquam dui finibus scelerisque. Nam eget purus lacus. Integer et nunc " +
                "non enim tempor laoreet quis sit amet ante. Proin vitae vulputate enim. Quisque " +
                "blandit leo sit amet ornare volutpat. Nulla ornare iaculis tortor, a accumsan diam " +
                "laoreet et. Proin scelerisque ac arcu eget luctus.",
        backgroundColor = Color.White,
        hintColor = Color.Gray,
        onInputChanged = {},
        singleLine = false,
        colors =
            TextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                errorContainerColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            )
    )
}

@Preview(showBackground = true)
@Composable
fun CoziTextCharacterCounterPreview() {
    CoziTextInput(
        modifier = Modifier.background(Color.Gray).padding(top = dimensionResource(id = R.dimen.padding)).padding(horizontal = dimensionResource(id = R.dimen.padding)),
        showHint = true,
        hint = stringResource(id = R.string.chore_chore_hint),
        input = "Lorem ipsum dolor sit amet, consectetur",
        backgroundColor = Color.White,
        hintColor = Color.Gray,
        onInputChanged = {},
        singleLine = false,
        colors =
            TextFieldDefaults.colors(
                focusedTextColor = Color.Black,
                unfocusedTextColor = Color.Black,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                disabledContainerColor = Color.Transparent,
                errorContainerColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent
            ),
        showCounter = true,
        maxLength = 256
    )
}
