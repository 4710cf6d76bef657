package com.cyrazo.android.compose.components.base

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.ui.theme.AppTheme
import kotlinx.coroutines.launch

/**
 * CoziBaseScreenContainer is a generic composable used to display app screens.
 * It shows the state's errors and messages in a snackbar automatically.
 *
 * @param modifier Optional modifier for styling or layout.
 * @param state The state object for the screen (e.g., loading, data, and errors).
 * @param background Optional background composable fragment specific to the screen.
 * @param content The main content composable to be displayed inside the container.
 */
@Composable
fun <T> CoziBaseScreenContainer(
    modifier: Modifier = Modifier,
    state: CoziBaseState<T>,
    background: @Composable BoxScope.() -> Unit = {},
    content: @Composable BoxScope.() -> Unit,
) {
    // Delegates with every bar, the actions and the color set to null, so only the background and
    // content are laid out while errors and messages still reach the snackbar.
    CoziBaseScreenContainer(
        modifier = modifier,
        state = state,
        background = background,
        topBar = null,
        bottomBar = null,
        actions = null,
        containerColor = null,
        content = content,
    )
}

/**
 * A generic composable used to display the layout of an application screen.
 *
 * @param modifier The modifier to apply to the screen content.
 * @param state The state of the screen, which can affect how the content is displayed.
 * @param background The main background composable for the screen.
 * @param topBar The composable to display the top app bar.
 * @param navigationIcon The composable shown at the start of the top app bar (back or cancel).
 * @param bottomBar The composable to display the bottom navigation bar.
 * @param actions A scope for displaying actions such as buttons.
 * @param containerColor The optional background color for the screen.
 * @param content The main content of the screen.
 */
@Composable
fun <T> CoziBaseScreenContainer(
    modifier: Modifier = Modifier,
    state: CoziBaseState<T>,
    background: @Composable BoxScope.() -> Unit = {},
    topBar: @Composable (() -> Unit)? = null,
    navigationIcon: @Composable (() -> Unit)? = null,
    bottomBar: @Composable (() -> Unit)? = null,
    actions: @Composable (RowScope.() -> Unit)? = null,
    containerColor: Color? = null,
    content: @Composable BoxScope.() -> Unit,
) {
    // Outlives each LaunchedEffect restart and is cancelled only when this composable leaves the
    // composition.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered so queued snackbars survive recomposition.
    val snackBarHostState = remember { SnackbarHostState() }

    // Keyed on the error object, so the effect restarts only when a different error instance (by
    // equality) is set; re-setting an equal error shows no second snackbar. A null error cancels
    // the previous run but shows nothing.
    LaunchedEffect(key1 = state.error) {
        state.error?.let { error ->
            val message = context.getString(error.errorMessageRes, *error.errorMessageArgs)
            // showSnackbar suspends until the snackbar is dismissed, so it runs in the
            // composition's scope rather than the effect's; a later state change that restarts
            // this effect does not cancel a snackbar already showing.
            coroutineScope.launch {
                with(error) {
                    snackBarHostState.showSnackbar(
                        visuals =
                            CoziSnackbarVisualsType(
                                message = message,
                                duration = SnackbarDuration.Long,
                                isError = true,
                                onErrorAction = retryAction,
                            ),
                    )
                }
            }
        }
    }

    // Same pattern as for errors, keyed on the message object; a null message shows nothing.
    LaunchedEffect(key1 = state.message) {
        state.message?.let { stateMessage ->
            val message = context.getString(stateMessage.messageRes, *stateMessage.messageArgs)
            coroutineScope.launch {
                snackBarHostState.showMessageSnackbar(message)
            }
        }
    }

    // Created on every composition and handed down so the top bar and content share one pinned
    // behaviour.
    val scrollBehavior = TopAppBarDefaults.pinnedScrollBehavior()

    // The theme wraps only the layout; the effects above read no theme values.
    AppTheme {
        CoziBaseScreenContent(
            scrollBehavior = scrollBehavior,
            topBar = topBar,
            navigationIcon = navigationIcon,
            bottomBar = bottomBar,
            actions = actions,
            state = state,
            containerColor = containerColor,
            snackBarHostState = snackBarHostState,
            modifier = modifier,
            background = background,
            content = content,
        )
    }
}

@CoziScreenPreviews
@Composable
fun CoziBaseScreenContainerTopAppBarPreview() {
    CoziBaseScreenContainer(
        state = CoziBaseState<Empty>(),
        topBar = { TopAppBarMock(modifier = Modifier.fillMaxWidth()) },
        bottomBar = { BottomBarMock(modifier = Modifier.fillMaxWidth()) },
        actions = { CoziTopAppBarActionsMock(modifier = Modifier) },
        containerColor = Color.White,
    ) {
        MockContent(modifier = Modifier.padding(16.dp))
    }
}
