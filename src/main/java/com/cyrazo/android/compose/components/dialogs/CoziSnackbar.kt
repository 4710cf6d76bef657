package com.cyrazo.android.compose.components.dialogs

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Snackbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import kotlinx.coroutines.delay

/**
 * Three seconds; how long the snackbar stays on screen before the action runs.
 */
private const val SNACKBAR_DELAY_IN_MS = 3000L

/**
 * Must be called inside a Box, since the snackbar aligns itself to the bottom centre of that
 * scope.
 */
@Composable
fun BoxScope.CoziSnackbar(
    visible: Boolean,
    message: String,
    action: () -> Unit = {},
) {
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .fillMaxWidth()
            .padding(
                horizontal = dimensionResource(R.dimen.padding),
                vertical = 12.dp
            )
    ) {
        Snackbar {
            CoziText(
                message = message,
                fontSizeRes = R.dimen.text_size_16,
                color = Color.White
            )
        }
        // Runs the action once the snackbar has been shown for the delay
        LaunchedEffect(visible) {
            // The effect restarts whenever visible changes, so hiding the snackbar before the
            // delay ends cancels the pending action.
            if (visible) {
                delay(SNACKBAR_DELAY_IN_MS)
                // The action is the caller's way to hide the snackbar, by default nothing.
                action()
            }
        }
    }
}
