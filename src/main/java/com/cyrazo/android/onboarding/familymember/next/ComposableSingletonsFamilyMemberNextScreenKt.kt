/*
 * Holds one composable lambda that draws a text from a string resource at the 20 text size, for
 * use as an item in a lazy list.
 */
package com.cyrazo.android.onboarding.familymember.next

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * Being a val on an object, the lambda is created once and every caller shares that same instance.
 */
object ComposableSingletonsFamilyMemberNextScreenKt {
	// Header item shown above the suggestions list.
	internal val suggestionsHeader: @Composable LazyItemScope.() -> Unit = {
		CoziText(
			text = stringResource(R.string.onboarding_suggestions),
			fontSizeRes = R.dimen.text_size_20
		)
	}
}
