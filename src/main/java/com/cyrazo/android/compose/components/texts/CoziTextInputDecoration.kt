package com.cyrazo.android.compose.components.texts

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.input.VisualTransformation
import com.cyrazo.android.R

/**
 * Built fresh with the field's current state and passed as the decoration lambda; it never stores
 * the entered text.
 */
internal class CoziTextInputDecoration(
	private val input: String,
	private val enabled: Boolean,
	private val singleLine: Boolean,
	private val interactionSource: MutableInteractionSource,
	private val showError: Boolean,
	private val leadingIcon: (@Composable () -> Unit)?,
	private val trailing: @Composable () -> Unit,
	private val colors: TextFieldColors,
	private val showHint: Boolean,
	private val hint: String,
	private val hintColor: ULong,
) : @Composable (innerTextField: @Composable () -> Unit) -> Unit {
	@Composable
	override fun invoke(it: @Composable () -> Unit) {
		// One padding dimension applied to all four sides of the inner field.
		val values = PaddingValues(dimensionResource(R.dimen.padding))
		// The transformation is fixed to None, so placeholder and label logic see the raw input.
		TextFieldDefaults.DecorationBox(
			value = input,
			visualTransformation = VisualTransformation.None,
			innerTextField = it,
			singleLine = singleLine,
			enabled = enabled,
			interactionSource = interactionSource,
			isError = showError,
			placeholder = {
				AnimatedVisibility(showHint) {
					// hintColor is the packed ULong form of a Compose Color, rebuilt here on every
					// recomposition.
					CoziText(
						text = hint,
						fontSizeRes = R.dimen.text_size_17,
						color = Color(hintColor)
					)
				}
			},
			leadingIcon = leadingIcon,
			trailingIcon = trailing,
			colors = colors,
			contentPadding = values,
		)
	}
}
