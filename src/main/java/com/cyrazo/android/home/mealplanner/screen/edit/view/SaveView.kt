/*
 * Shows a full-width white card with rounded top corners that holds one teal button, used to save
 * edits to a meal plan or to add recipes to it. SaveView picks the button label from the SaveType
 * and sends taps to onSaveClicked. It also reports the card's measured height to the caller
 * whenever that height changes. The caller's visible flag alone decides whether the bar animates
 * in or out, and the preview functions render it with fixed arguments for each save type.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.mealplanner.screen.edit.state.SaveType

/**
 * Stateless: every input comes from the caller, and the body returns the AnimatedVisibility call,
 * whose content is composed only while visible is true or an exit animation is still running.
 */
@Composable
fun SaveView(
    visible: Boolean,
    saveType: SaveType,
    addedRecipesQuantity: Int,
    onSaveClicked: () -> Unit,
    updateBottomSpacerHeightPx: (Int) -> Unit,
) = AnimatedVisibility(
    modifier = Modifier.wrapContentSize(),
    visible = visible,
) {
    // Container and content colors are both white, so the card surface matches its background, and
    // the 12 dp elevation casts a shadow that sets the bar apart from the content above it.
    ElevatedCard(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .onSizeChanged {
                // The height is in pixels, taken from the card's measured size, and is reported
                // again whenever layout changes it, for example when a longer label wraps onto a
                // second line.
                updateBottomSpacerHeightPx(it.height)
            },
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White,
            contentColor = Color.White,
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 12.dp
        )
    ) {
        // Only SAVE_RECIPES gets the fixed save-changes label, and every other SaveType falls
        // through to the else branch.
        val text = if (saveType == SaveType.SAVE_RECIPES) {
            stringResource(R.string.meal_planner_save_changes)
        } else {
            // addedRecipesQuantity is the format argument, so ADD_RECIPES with a quantity of 2
            // formats the resource with 2, while the quantity is ignored for SAVE_RECIPES.
            stringResource(R.string.meal_planner_add_recipes, addedRecipesQuantity)
        }
        // clearAndSetSemantics drops the children's semantics, including the CoziText, and exposes
        // only text as the content description, so accessibility services read the label once for
        // the whole button.
        Button(
            onClick = onSaveClicked,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(id = R.dimen.padding), vertical = 12.dp)
                .semantics(mergeDescendants = true) {}
                .clearAndSetSemantics { contentDescription = text },
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(id = R.color.dark_teal)
            )
        ) {
            // Shows the same string as the content description, so the visible label and the
            // spoken label always match.
            CoziText(
                text = text,
                fontSizeRes = R.dimen.text_size_17,
                color = Color.White,
                weight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Preview of the save-changes label with the bar shown.
 */
@Composable
@Preview(showBackground = true, locale = "en")
fun SaveViewPreview() {
    Box(contentAlignment = Alignment.TopStart) {
        SaveView(
            visible = true,
            saveType = SaveType.SAVE_RECIPES,
            addedRecipesQuantity = 2,
            onSaveClicked = {},
            updateBottomSpacerHeightPx = {}
        )
    }
}

/**
 * Preview of the add-recipes label with a quantity of 2.
 */
@Composable
@Preview(showBackground = true, locale = "en")
fun SaveViewAddRecipesPreview() {
    Box(contentAlignment = Alignment.TopStart) {
        SaveView(
            visible = true,
            saveType = SaveType.ADD_RECIPES,
            addedRecipesQuantity = 2,
            onSaveClicked = {},
            updateBottomSpacerHeightPx = {}
        )
    }
}

@Composable
@Preview(
    name = "With Notification",
    showBackground = true,
    showSystemUi = true,
    locale = "en"
)
/**
 * showSystemUi draws the bar inside a full device frame with system bars, using the save-changes
 * label.
 */
fun SaveViewWithAddNotificationPreview() {
    Box(contentAlignment = Alignment.TopStart) {
        SaveView(
            visible = true,
            saveType = SaveType.SAVE_RECIPES,
            addedRecipesQuantity = 2,
            onSaveClicked = {},
            updateBottomSpacerHeightPx = {}
        )
    }
}

@Composable
@Preview(
    name = "Add Recipes With Notification",
    showBackground = true,
    showSystemUi = true,
    locale = "en"
)
/**
 * Same full device frame as the preceding preview, with the add-recipes label.
 */
fun SaveViewAddRecipesWithAddNotificationPreview() {
    Box(contentAlignment = Alignment.TopStart) {
        SaveView(
            visible = true,
            saveType = SaveType.ADD_RECIPES,
            addedRecipesQuantity = 2,
            onSaveClicked = {},
            updateBottomSpacerHeightPx = {}
        )
    }
}

/**
 * Renders with the same arguments as SaveViewPreview.
 */
@Composable
@Preview(showBackground = true, locale = "en")
fun SaveViewErrorPreview() {
    Box(contentAlignment = Alignment.TopStart) {
        SaveView(
            visible = true,
            saveType = SaveType.SAVE_RECIPES,
            addedRecipesQuantity = 2,
            onSaveClicked = {},
            updateBottomSpacerHeightPx = {}
        )
    }
}

/**
 * Renders with the same arguments as SaveViewAddRecipesPreview.
 */
@Composable
@Preview(showBackground = true, locale = "en")
fun SaveViewAddRecipesErrorPreview() {
    Box(contentAlignment = Alignment.TopStart) {
        SaveView(
            visible = true,
            saveType = SaveType.ADD_RECIPES,
            addedRecipesQuantity = 2,
            onSaveClicked = {},
            updateBottomSpacerHeightPx = {}
        )
    }
}
