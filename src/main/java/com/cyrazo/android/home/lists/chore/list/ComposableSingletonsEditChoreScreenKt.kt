/*
 * Holds two reusable composable lambdas for the edit chore screen: a warning icon and the label
 * for a delete button. Both are created once as object fields and are passed wherever a composable
 * slot of the matching type is expected.
 */
package com.cyrazo.android.home.lists.chore.list

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.Error

internal object ComposableSingletonsEditChoreScreenKt {
    @Suppress("ktlint")
    val warningIcon: @Composable () -> Unit =
        @Composable {
            // The icon is loaded as a vector image, and Unspecified tint keeps its built-in
            // colours.
            Icon(
                ImageVector.vectorResource(R.drawable.ic_error_warning),
                contentDescription = null,
                tint = Color.Unspecified
            )
        }

    @Suppress("ktlint")
    val deleteButtonText: @Composable RowScope.() -> Unit =
        @Composable {
            // The size comes from a dimension resource, and the theme's Error colour marks the
            // action as destructive.
            CoziText(
                text = stringResource(R.string.button_delete),
                fontSizeRes = R.dimen.text_size_17,
                weight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                color = Error
            )
        }
}
