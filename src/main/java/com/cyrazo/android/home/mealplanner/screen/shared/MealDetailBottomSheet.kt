/*
 * Shows a recipe's details in a bottom sheet. MealDetailBottomSheet turns a nullable RecipeEntity
 * into a title, a photo list and ordered (heading, text) pairs, and MealView lays these out in one
 * lazy scrolling column. The sheet gets bottomSheetData != null as its first argument.
 * onHideBottomSheet is passed both to the sheet and, through onCloseClicked, to the close button.
 * MealView keeps no state of its own beyond the pager position.
 */
package com.cyrazo.android.home.mealplanner.screen.shared

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziBottomSheet
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.Black
import com.cyrazo.data.model.recipes.PhotoEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import okhttp3.internal.toImmutableList

@Composable
internal fun MealDetailBottomSheet(
    bottomSheetData: RecipeEntity?,
    onHideBottomSheet: () -> Unit
) {
    CoziBottomSheet(bottomSheetData != null, onHideBottomSheet) {

        // Headings are read inside the sheet's content lambda because stringResource must be
        // called from a composable. MealView shows them uppercased as section titles.
        val descriptionTitle = stringResource(R.string.meal_planner_meal_description)
        val ingredientTitle = stringResource(R.string.meal_planner_meal_ingredients)
        val preparationTitle = stringResource(R.string.meal_planner_meal_preparation)

        // The order of the adds below sets the on-screen section order: description, ingredients,
        // then preparation. A section is added only from its ifNotEmpty block. A null recipe or a
        // null field skips it through the safe calls.
        val details = mutableListOf<Pair<String, String>>()
        bottomSheetData?.description?.ifNotEmpty {
            details.add(descriptionTitle to it)
        }
        // Ingredients are shown by name only, one per line, so names Eggs and Milk become
        // "Eggs\nMilk".
        bottomSheetData?.ingredients?.joinToString(separator = "\n") { it.name }
            ?.toString()?.ifNotEmpty {
                details.add(ingredientTitle to it)
            }
        bottomSheetData?.instructions?.toString()?.ifNotEmpty {
            details.add(preparationTitle to it)
        }

        // The fallbacks let MealView render even when bottomSheetData is null: an empty title, no
        // photos, and no detail pairs, since none were collected.
        MealView(
            title = bottomSheetData?.name ?: "",
            photos = bottomSheetData?.photos ?: emptyList(),
            detailItems = details.toImmutableList(),
            onCloseClicked = { onHideBottomSheet() }
        )

    }
}

/**
 * Emits, in order, a photo header, the title, a sticky heading plus a body item for each detail
 * pair, and a bottom spacer. onCloseClicked defaults to doing nothing.
 */
@Composable
fun MealView(title: String, photos: List<PhotoEntity>, detailItems: List<Pair<String, String>>,onCloseClicked:()->Unit = {}) {
    LazyColumn(modifier = Modifier.fillMaxHeight()) {

        item {
            // Box draws its children in order, so the close button declared last sits over the
            // pager or the placeholder.
            Box(contentAlignment = Alignment.TopStart) {
                // The page count comes from photos.size. With an empty list the pager has no
                // pages, and the placeholder below fills the 200dp slot instead.
                val pagerState = rememberPagerState { photos.size }

                // Each page loads the photo's originalUrl. The light gray background shows
                // wherever the image has not been drawn.
                HorizontalPager(state = pagerState) { page ->
                    AsyncImage(
                        model = photos[page].originalUrl,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        alignment = Alignment.Center,
                        modifier = Modifier
                            .background(Color.LightGray)
                            .height(200.dp)
                            .fillMaxWidth()
                    )
                }
                // Placeholder image when the recipe has no photos
                if (photos.isEmpty()) {
                    Image(
                        painter = painterResource(R.drawable.add_recipe_photo_tall),
                        contentDescription = stringResource(R.string.meal_planner_default_recipe_photo),
                        contentScale = ContentScale.Crop,
                        alignment = Alignment.Center,
                        modifier = Modifier
                            .height(200.dp)
                            .fillMaxWidth(),
                    )
                }

                IconButton(onClick = { onCloseClicked() }, modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(dimensionResource(R.dimen.padding))){
                    Icon(Icons.Default.Close, contentDescription = "", tint = Color.Gray)
                }
            }

        }

        item {
            CoziText(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = dimensionResource(R.dimen.padding), vertical = 18.dp),
                text = title,
                fontSizeRes = R.dimen.text_size_28,
                color = Black,
                weight = FontWeight.Normal
            )
        }

        // Inside this loop, title is the section heading and shadows the parameter. Each pair adds
        // two entries: a heading that stays pinned at the top while its body scrolls, and the body
        // text.
        for ((title, text) in detailItems) {
            stickyHeader {
                // The white background keeps body text from showing through the pinned heading as
                // it scrolls beneath.
                CoziText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(start = dimensionResource(R.dimen.padding), top = 12.dp, end = dimensionResource(R.dimen.padding)),
                    text = title.uppercase(),
                    color = Color.DarkGray,
                    weight = FontWeight.Bold,
                    fontSizeRes = R.dimen.text_size_14
                )
            }

            item {
                CoziText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = dimensionResource(R.dimen.padding), top = 6.dp, end = dimensionResource(R.dimen.padding)),
                    text = text,
                    fontSizeRes = R.dimen.text_size_15,
                    color = Black,
                )
            }
        }

        item {
            Spacer(modifier = Modifier.height(50.dp))
        }

    }
}


/**
 * Uses no photos, so the placeholder is shown. The repeated lines make the ingredient and
 * preparation sections long enough to scroll past their sticky headings.
 */
@Composable
@PhotoPreview
fun PreviewMealView() {
    MealView(title = "AGrilled Shrimp Caesar Salad", photos = emptyList(), detailItems = listOf(
        "DESCRIPTION" to "some description",
        "INGREDIENTS" to "1/2 teaspoon grated lemon rind\n".repeat(5),
        "PREPARATION" to "1 Combine the firs 10 ingredients in a large\n".repeat(10)
    ))
}
