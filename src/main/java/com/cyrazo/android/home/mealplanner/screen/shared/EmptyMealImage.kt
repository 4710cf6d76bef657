package com.cyrazo.android.home.mealplanner.screen.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.MealPlanningLightGray

/**
 * Placeholder shown where a meal has no image: a gray rounded 50dp tile with centered caption.
 */
@Composable
fun EmptyMealImage(modifier: Modifier = Modifier) {
    // Padding comes before clip and background, so the gray fill is 42dp inside the 50dp bounds
    // with 4dp of clear margin around it.
    Row(
        modifier = modifier
            .height(50.dp)
            .width(50.dp)
            .padding(4.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(MealPlanningLightGray),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Text fills the tile and wrapContentHeight centers it vertically, since the Row itself
        // aligns children to the top.
        CoziText(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentHeight(Alignment.CenterVertically),
            text = stringResource(R.string.meal_planner_no_image),
            sizeDimenResId = R.dimen.text_size_10,
            color = Color.Gray,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

@Preview
@Composable
fun EmptyMealImagePreview() {
    EmptyMealImage()
}
