/*
 * Holds one shared composable lambda, for use inside a column scope, that emits no UI at all.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$CoziColumnWithBackgroundKt` {
    // Empty column content
    internal val lambda_1: @Composable ColumnScope.() -> Unit = {
    }
}
