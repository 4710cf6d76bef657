package com.cyrazo.android.home.mealplanner.screen.edit.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.extensions.accessibilityDefaults
import com.cyrazo.android.compose.extensions.clickableDefaults
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.home.mealplanner.screen.edit.state.PillState

/**
 * Renders one recipe category as a pill. A selected pill is filled dark teal and cannot be
 * clicked; an unselected pill is outlined and reports its idx through clickedOnPill.
 */
@Composable
fun RecipeCategoryPill(
    pillState: PillState,
    clickedOnPill : (Int)->Unit,
) {
    val shape = RoundedCornerShape(dimensionResource(R.dimen.recipe_pill_radius))
    val borderWidth = dimensionResource(R.dimen.recipe_pill_border_width)
    // Index 0 always shows the family recipe box label from resources, whatever pillState.name
    // holds. Any other index shows its own name.
    val description = if (pillState.idx == 0) {
        stringResource(R.string.meal_planner_family_recipe_box)
    } else {
        pillState.name
    }

    // Only the unselected branch attaches a click handler, so tapping the current category never
    // fires clickedOnPill.
    if (pillState.selected) {
        Box(
            modifier = Modifier
                .background(DarkTeal, shape = shape)
                .accessibilityDefaults()
                .clearAndSetSemantics { contentDescription = description }
                .padding(horizontal = 12.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center
        ) {
            CoziText(
                text = description,
                fontSizeId = R.dimen.text_size_15,
                color = Color.White
            )
        }
    } else {
        Box(
            modifier = Modifier
                .background(Color.White, shape = shape)
                .border(borderWidth, DarkTeal, shape = shape)
                .clickableDefaults {
                    // Passes the index rather than the name, so the caller can tell index 0 apart
                    // even when names repeat.
                    clickedOnPill(pillState.idx)
                }
                .clearAndSetSemantics { contentDescription = description }
                .padding(horizontal = 12.dp, vertical = 2.dp),
            contentAlignment = Alignment.Center
        ) {
            CoziText(
                text = description,
                fontSizeId = R.dimen.text_size_15,
                color = DarkTeal
            )
        }
    }
}
