/*
 * Holds three composable icon lambdas, each created once and reused by every caller. Two draw a 16
 * dp drawable through a painter, and one draws a vector resource without tinting it.
 */
package com.cyrazo.android.compose.components.texts

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R

/**
 * Shared icon lambdas used by the text input.
 */
internal object ComposableSingletonsCoziTextInputKt {
	val lambda1: @Composable () -> Unit = {
		Icon(
			painter = painterResource(id = R.drawable.ic_unchecked_black_circle),
			modifier = Modifier.size(16.dp),
			contentDescription = null
		)
	}

	/**
	 * Color.Unspecified keeps the vector's own colours instead of applying the default content
	 * tint.
	 */
	val lambda2: @Composable () -> Unit = {
		Icon(
			imageVector = ImageVector.vectorResource(id = R.drawable.ic_error_warning),
			tint = Color.Unspecified,
			contentDescription = null
		)
	}

	/**
	 * Draws exactly what lambda1 draws.
	 */
	val lambda3: @Composable () -> Unit = {
		Icon(
			painter = painterResource(id = R.drawable.ic_unchecked_black_circle),
			modifier = Modifier.size(16.dp),
			contentDescription = null
		)
	}
}
