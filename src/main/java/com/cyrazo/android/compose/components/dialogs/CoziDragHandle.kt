/*
 * Wraps the Material bottom-sheet handle and changes only its colour; size and shape stay the
 * Material defaults.
 */
package com.cyrazo.android.compose.components.dialogs

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable
import com.cyrazo.android.compose.ui.theme.TranslucentGray

/**
 * The grab bar on top of [CoziBottomSheet]: the Material sheet handle in the app's translucent
 * gray.
 */
@Composable
fun CoziDragHandle() {
    BottomSheetDefaults.DragHandle(color = TranslucentGray)
}
