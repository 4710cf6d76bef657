/*
 * Stores one composable row content that draws a rule: a 16dp white divider followed by a divider
 * in BackToSchoolBottomGradient.
 */
package com.cyrazo.android.backtoschool.dialog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.ui.theme.BackToSchoolBottomGradient

object `ComposableSingletons$BackToSchoolListRowKt` {
    /**
     * Both dividers are 1dp thick; inside a Row the second one's fillMaxWidth takes whatever width
     * is left after the first.
     */
    @JvmField
    var lambda_1: @Composable RowScope.() -> Unit = {
        Divider(
            Modifier.width(16.dp),
            1.dp,
            Color.White
        )
        Divider(
            Modifier.fillMaxWidth(1.0f),
            1.dp,
            BackToSchoolBottomGradient
        )
    }
}
