/*
 * Shows a recipe's image loaded from a URL, or an empty-meal placeholder when the URL is blank;
 * the preview shows that placeholder case.
 */
package com.cyrazo.android.home.mealplanner.screen.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage

@Composable
fun RecipeImage(recipeUrl: String, contentDescriptor: String) {
    // isBlank also treats a whitespace-only URL such as "  " as missing, so it shows the
    // placeholder rather than trying to load it.
    if (recipeUrl.isBlank()) {
        EmptyMealImage()
    } else {
        AsyncImage(
            model = recipeUrl,
            contentDescription = contentDescriptor,
            modifier = Modifier
                .height(50.dp)
                .width(50.dp)
                .padding(4.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(Color.Gray),
            alignment = Alignment.Center,
            contentScale = ContentScale.Crop
        )
    }
}

@Preview
@Composable
fun RecipeImagePreview() {
    RecipeImage("", "")
}
