/*
 * Same 200 dp trailing Spacer as the regular upsell view, kept in its own object for the sale
 * screen's lazy list and created once.
 */
package com.cyrazo.android.purchase.upsell.sale

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    // Bottom spacer item of the sale list
    val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(200.dp))
    }
}
