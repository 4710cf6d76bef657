/*
 * Scrolls the field into view through its BringIntoViewRequester only when the focus event reports
 * it focused.
 */
package com.cyrazo.android.compose.components.texts

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.ui.focus.FocusState

private suspend fun bringIntoViewOnFocus(
	event: FocusState,
	bringIntoViewRequester: BringIntoViewRequester
) {
	if (event.isFocused) {
		bringIntoViewRequester.bringIntoView()
	}
}
