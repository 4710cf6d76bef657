/*
 * Builds the shared frame for screens driven by a CoziBaseState: the scaffold, its optional bars,
 * the snackbar host and the loading overlay. It also adds a helper that posts a plain snackbar.
 * The caller owns the SnackbarHostState and the scroll behaviour. Snackbars posted to that host
 * are drawn by CoziBaseSnackbar, which picks the error view or a standard Snackbar from the type
 * of the visuals.
 */
package com.cyrazo.android.compose.components.base

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.dimensionResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.error.ErrorView

/**
 * Shows a plain message snackbar (no error styling) for its default short duration.
 */
suspend fun SnackbarHostState.showMessageSnackbar(message: String) {
    // showSnackbar suspends until the snackbar leaves the screen, so the calling coroutine waits
    // that long.
    showSnackbar(visuals = CoziSnackbarVisualsType(message = message, duration = SnackbarDuration.Short))
}

/**
 * The screen layout of [CoziBaseScreenContainer]: a scaffold with the optional top bar (topBar as
 * its centred title, with the navigation icon and the actions, pinned by scrollBehavior) and bottom bar, the snackbar
 * host, the background and content stacked in one box, and the loading overlay on top while
 * state.showLoading is set.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> CoziBaseScreenContent(
    scrollBehavior: TopAppBarScrollBehavior,
    topBar: @Composable (() -> Unit)?,
    navigationIcon: @Composable (() -> Unit)? = null,
    bottomBar: @Composable (() -> Unit)?,
    actions: @Composable (RowScope.() -> Unit)?,
    state: CoziBaseState<T>,
    containerColor: Color?,
    snackBarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
    background: @Composable BoxScope.() -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    // A null containerColor falls back to the theme background; the same colour fills both the top
    // bar and the scaffold, so they read as one surface.
    val color = containerColor ?: MaterialTheme.colorScheme.background
    // Attaching the scroll behaviour's nested-scroll connection lets scrolling content inside the
    // scaffold move the top bar as scrollBehavior decides.
    Scaffold(
        modifier = modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            if (topBar != null || navigationIcon != null || actions != null) {
                // Reached when any of title, navigation icon or actions is given; e.g. actions
                // alone still yield a bar with an empty title slot. With all three null, no bar
                // takes space.
                CenterAlignedTopAppBar(
                    title = { topBar?.invoke() },
                    navigationIcon = { navigationIcon?.invoke() },
                    actions = { actions?.invoke(this) },
                    scrollBehavior = scrollBehavior,
                    colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = color),
                )
            }
        },
        bottomBar = { bottomBar?.invoke() },
        snackbarHost = { SnackbarHost(snackBarHostState) { CoziBaseSnackbar(it) } },
        containerColor = color,
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The box draws its children in order: background first, content over it, and the
            // loading overlay last so it covers both. paddingValues inset the box so nothing sits
            // under the bars.
            background()
            content()
            // CoziLoading emits nothing when showLoading is false, so the content is then the top
            // layer.
            CoziLoading(isLoading = state.showLoading)
        }
    }
}

// Error snackbars are shown as an error view, all others as a regular snackbar.
@Composable
private fun CoziBaseSnackbar(snackbarData: SnackbarData) {
    val visuals = snackbarData.visuals
    // Only CoziSnackbarVisualsType visuals can be errors; visuals from a plain
    // showSnackbar(message) call always take the Snackbar branch.
    if (visuals is CoziSnackbarVisualsType && visuals.isError) {
        // Error visuals show no action label; the error view's tap runs onErrorAction, if any.
        ErrorView(
            Modifier.padding(bottom = dimensionResource(R.dimen.dimen_size_24dp)),
            visuals.message,
            { visuals.onErrorAction?.invoke() }
        )
    } else {
        // Same 24dp bottom padding as the error view, so both kinds of snackbar sit at the same
        // height.
        Snackbar(
            modifier = Modifier.padding(bottom = dimensionResource(R.dimen.dimen_size_24dp)),
            action = {
                val actionLabel = visuals.actionLabel
                if (actionLabel != null) {
                    // performAction ends the snackbar with ActionPerformed, which the suspended
                    // showSnackbar call then returns to its caller.
                    TextButton(onClick = { snackbarData.performAction() }) {
                        Text(
                            text = actionLabel,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 2,
                            color = MaterialTheme.colorScheme.inversePrimary
                        )
                    }
                }
            }
        ) {
            Text(
                text = visuals.message,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                color = MaterialTheme.colorScheme.inverseOnSurface
            )
        }
    }
}
