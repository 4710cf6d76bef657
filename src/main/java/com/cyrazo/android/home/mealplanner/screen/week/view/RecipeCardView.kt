package com.cyrazo.android.home.mealplanner.screen.week.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.home.mealplanner.screen.shared.RecipeImage

/**
 * Shows one recipe as an elevated white card: image, title, subtitle and a "view" label. The whole
 * card is one click target that calls onClick.
 */
@Composable
fun RecipeCardView(
    modifier: Modifier = Modifier,
    title: String,
    subTitle: String,
    recipeUrl: String,
    onClick: () -> Unit
) {
    // Padding is applied before clickable, so the 12dp top gap stays outside the touch target and
    // the ripple.
    ElevatedCard(
        modifier = modifier
            .padding(top = 12.dp)
            .clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(Color.White, Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        // IntrinsicSize.Min makes the row only as tall as its tallest child, so the image and the
        // text column share one bounded height instead of the image stretching the card.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically
        ) {
            RecipeImage(recipeUrl, title)
            // weight(1f) gives the text column the width left after the image, so long titles
            // ellipsize rather than pushing the image off the card.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp, end = 4.dp)
            ) {
                CoziText(
                    Modifier.fillMaxWidth(),
                    title,
                    R.dimen.text_size_15,
                    Color.Black,
                    bold = true,
                    overflow = TextOverflow.Ellipsis
                )
                CoziText(
                    Modifier.fillMaxWidth(),
                    subTitle,
                    R.dimen.text_size_12,
                    Color.DarkGray,
                    bold = true,
                    overflow = TextOverflow.Ellipsis
                )
                CoziText(
                    Modifier.fillMaxWidth(),
                    stringResource(R.string.view),
                    R.dimen.text_size_12,
                    DarkTeal,
                    fontWeight = FontWeight.W500,
                    bold = true
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewRecipeCardView() {
    // Long placeholder text checks that the title and subtitle ellipsize. The empty recipeUrl
    // shows how RecipeImage renders with no image address.
    RecipeCardView(
        title = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Lorem ipsum dolor sit amet, consectetur adipiscing elit.",
        subTitle = "Lorem ipsum dolor sit amet, consectetur adipiscing elit. Lorem ipsum dolor sit amet, consectetur adipiscing elit.",
        recipeUrl = "",
        onClick = {}
    )
}
