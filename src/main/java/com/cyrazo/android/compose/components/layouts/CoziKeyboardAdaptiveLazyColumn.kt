/*
 * Shows a LazyColumn and drives the software keyboard from two effects: one restarts whenever
 * scrolling starts or stops, the other whenever the focused flag changes. Starting a scroll hides
 * the keyboard, and a change in focus shows or hides it.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

@Composable
fun CoziKeyboardAdaptiveLazyColumn(
    focused: Boolean,
    lazyListState: LazyListState = rememberLazyListState(),
    modifier: Modifier = Modifier,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    showKeyboardAtTopIfFocused: Boolean = false,
    content: LazyListScope.() -> Unit,
) {
    // The controller may be null, and each call uses a safe call, so the keyboard is then left
    // untouched.
    val keyboardController = LocalSoftwareKeyboardController.current
    LazyColumn(
        modifier = modifier,
        state = lazyListState,
        verticalArrangement = verticalArrangement,
        content = content
    )
    // Hide the keyboard while scrolling; bring it back once scrolled to the very top.
    LaunchedEffect(lazyListState.isScrollInProgress) {
        if (lazyListState.isScrollInProgress) {
            keyboardController?.hide()
        } else {
            // The keyboard only comes back if the scroll stops exactly at index 0 with offset 0;
            // stopping at index 0, offset 12 leaves it hidden.
            if (lazyListState.firstVisibleItemIndex == 0 &&
                lazyListState.firstVisibleItemScrollOffset == 0 &&
                focused &&
                showKeyboardAtTopIfFocused
            ) {
                keyboardController?.show()
            }
        }
    }
    // This also runs on first composition, so starting with focused false hides the keyboard at
    // once.
    LaunchedEffect(focused) {
        if (focused) {
            keyboardController?.show()
        } else {
            keyboardController?.hide()
        }
    }
}
