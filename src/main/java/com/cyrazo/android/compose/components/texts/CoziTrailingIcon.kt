package com.cyrazo.android.compose.components.texts

import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

/**
 * While showError is true the error icon replaces trailingIcon entirely. A composable lambda: a
 * class cannot take a composable function type as its supertype (its invoke gets no Composer).
 */
internal fun CoziTrailingIcon(
	showError: Boolean,
	onTrailingErrorIconCta: (() -> Unit)?,
	@DrawableRes trailingErrorDrawableRes: Int,
	trailingErrorIconColor: ULong,
	trailingIcon: (@Composable () -> Unit)?,
): @Composable () -> Unit = {
		if (showError) {
			// The error icon stays clickable when the callback is null; a tap then does nothing.
			Icon(
				imageVector = ImageVector.vectorResource(trailingErrorDrawableRes),
				tint = Color(trailingErrorIconColor),
				contentDescription = null,
				modifier = Modifier.clickable { onTrailingErrorIconCta?.invoke() }
			)
		} else {
			// Null trailingIcon with no error leaves the trailing slot empty.
			trailingIcon?.invoke()
		}
}
