/*
 * Draws a fixed row of three filled circles in the back-to-school tag colour, centred vertically.
 * The caller's modifier goes on the row, so the caller can place or pad it.
 */
package com.cyrazo.android.backtoschool

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.ui.theme.BackToSchoolTag

/**
 * Three small dots beside the card title that mark the season's lists as new.
 */
@Composable
fun DotsView(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each dot is 5dp across with 3dp between dots, so the row is 3 × 5 + 2 × 3 = 21dp wide.
        repeat(3) {
            Box(modifier = Modifier.size(5.dp).background(BackToSchoolTag, CircleShape))
        }
    }
}
