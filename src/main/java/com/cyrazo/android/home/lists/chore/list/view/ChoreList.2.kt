package com.cyrazo.android.home.lists.chore.list.view

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.cyrazo.android.R

/**
 * Stored as a composable lambda so callers can pass it as an icon slot without recreating the
 * content.
 */
internal val errorIconLambda = @Composable {
    // Color.Unspecified keeps the vector's own colors; the null description means screen readers
    // skip it.
    Icon(imageVector = ImageVector.vectorResource(R.drawable.ic_error_warning),
        contentDescription = null,
        tint = Color.Unspecified)
}
