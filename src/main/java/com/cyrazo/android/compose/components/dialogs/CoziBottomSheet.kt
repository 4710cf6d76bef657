/*
 * Shows or hides a full-height modal bottom sheet when the caller's flag changes. A local flag
 * keeps the sheet composed while it animates out, and clears only after the hide animation ends.
 * Swipe or scrim dismissal calls onDismissRequest, so the caller has to switch its own flag off.
 */
package com.cyrazo.android.compose.components.dialogs

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.launch

@Composable
fun CoziBottomSheet(
    showBottomSheet: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable ColumnScope.() -> Unit
) {
    // It starts false and is saved across configuration changes.
    var show by rememberSaveable { mutableStateOf(false) }
    // Skipping the partially expanded state makes show() open the sheet straight to full height.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // When the flag changes, this effect restarts and the previous run is cancelled.
    LaunchedEffect(showBottomSheet) {
        if (showBottomSheet) {
            // The sheet must be in the composition before show() can animate it.
            show = true
            bottomSheetState.show()
        } else {
            // Clearing show only once the hide job completes lets the closing animation play
            // before the sheet leaves the composition.
            launch { bottomSheetState.hide() }.invokeOnCompletion { show = false }
        }
    }

    if (show) {
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            modifier = Modifier.statusBarsPadding(),
            sheetState = bottomSheetState,
            dragHandle = {
                CoziDragHandle()
            },
            containerColor = Color.White
        ) {
            content()
        }
    }
}
