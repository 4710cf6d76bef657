/*
 * Keeps two composable lambdas for reuse: one passes its Double on to CoziSpacer, and one renders
 * nothing.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.cyrazo.android.home.calendar.threeday.views.CoziSpacer

/**
 * As object fields, each lambda is created once, and every reader gets that same instance.
 */
object `ComposableSingletons$ThreeDayScreenKt` {
    // Spacer of the given height
    internal val lambda_1: @Composable (Double) -> Unit = { CoziSpacer(it) }

    // Empty column content
    internal val lambda_2: @Composable ColumnScope.() -> Unit = {}
}
