/*
 * Draws a CoziButton with a check icon before the caller's content; the icon is always laid out
 * and only its tint follows `isSelected`, so the row keeps the same width in both states.
 */
package com.cyrazo.android.compose.components.buttons

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.cyrazo.android.R

@Composable
fun CoziCheckedButton(
    isSelected: Boolean,
    description: String,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit
) {
    CoziButton(
        onClick = onClick,
        description = description
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.ic_check_black_24dp),
            contentDescription = null,
            tint = if (isSelected) {
                Color.Black
            } else {
                Color.Transparent
            }
        )
        content()
    }
}
