/*
 * Draws a full-size image as the background of a column of caller content, inside a box with outer
 * padding and a solid color. The image is placed before the column, so the content paints on top
 * of it. contentPadding applies only to the column, so the image still spans the whole box.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
fun CoziColumnWithBackground(
    @DrawableRes imageRes: Int,
    color: Color = Color.White,
    outerPadding: PaddingValues = PaddingValues(0.dp),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // Padding comes before background, so the outer padding area is left uncolored.
    Box(
        modifier = Modifier
            .padding(outerPadding)
            .background(color),
    ) {
        // Decorative image with no content description. FillHeight scales it to the box height and
        // keeps its aspect ratio, so the color shows beside a narrow image and a wide one is
        // clipped at the sides.
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = null,
            contentScale = ContentScale.FillHeight,
            modifier = Modifier.fillMaxSize(),
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content.invoke(this)
        }
    }
}
